// Stand-in for the Google Places SDK's AutocompleteActivity (see Places): an overlay with one text
// field showing the hint. The done key returns RESULT_OK with the typed address as the Place, back
// returns RESULT_CANCELED, and without Places.initialize it returns RESULT_ERROR. No suggestions.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.libraries.places.api.Places;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Places.isInitialized()) {
            setResult(RESULT_ERROR);
            finish();
            return;
        }
        final EditText input = new EditText(this);
        input.setHint(getIntent().getStringExtra(Autocomplete.EXTRA_HINT));
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Returns whatever was typed, even empty; the real widget returns only a chosen
                // suggestion.
                setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_ADDRESS, input.getText().toString()));
                finish();
                return true;
            }
        });
        setContentView(input);
    }
}
