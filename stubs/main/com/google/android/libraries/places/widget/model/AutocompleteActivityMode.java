// Stand-in for the Google Places SDK's AutocompleteActivityMode (see Places).
package com.google.android.libraries.places.widget.model;

/**
 * Only OVERLAY here; the real enum also has FULLSCREEN.
 */
public enum AutocompleteActivityMode {
    OVERLAY
}
