// Stand-in for the Google Places SDK's Place (see Places): the address a person typed.
package com.google.android.libraries.places.api.model;

public final class Place {
    public enum Field {
        ADDRESS
    }

    private final String address;

    public Place(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
