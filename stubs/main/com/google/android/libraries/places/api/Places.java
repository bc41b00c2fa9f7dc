// Stand-in for the Google Places SDK (not served): Places.initialize only records that the app set
// it up; the stand-in's autocomplete asks no server.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }
}
