// Stand-in for the Google Places SDK's TypeFilter (see Places).
package com.google.android.libraries.places.api.model;

/**
 * Only ADDRESS here; the real enum also has GEOCODE, ESTABLISHMENT and more.
 */
public enum TypeFilter {
    ADDRESS
}
