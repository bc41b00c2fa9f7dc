/*
 * Loads a typeface from the app's asset files and sets it on a view, doing nothing when the view
 * is not a TextView.
 */
package com.albetix.menufyportal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

class FontHelper {

    static Typeface loadTypeface(Context context, String path) {
        return Typeface.createFromAsset(context.getAssets(), path);
    }

    static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
