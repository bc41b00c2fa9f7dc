// Stand-in for the Google Places SDK's Autocomplete (see Places): builds the intent for the
// stand-in AutocompleteActivity and reads the Place it returns.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    static final String EXTRA_HINT = "places.hint";
    static final String EXTRA_ADDRESS = "places.address";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_ADDRESS));
    }

    public static class IntentBuilder {
        private String hint;

        /**
         * Mode and fields are ignored; the returned Place only ever holds an address.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        // Suggestions come from Google's server, which the stand-in does not have, so the
        // country, bias and type filter narrow nothing.
        public IntentBuilder setCountry(String country) {
            return this;
        }

        public IntentBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public IntentBuilder setLocationBias(Object bias) {
            return this;
        }

        public IntentBuilder setTypeFilter(TypeFilter filter) {
            return this;
        }

        public Intent build(Activity activity) {
            return new Intent(activity, AutocompleteActivity.class).putExtra(EXTRA_HINT, hint);
        }
    }
}
