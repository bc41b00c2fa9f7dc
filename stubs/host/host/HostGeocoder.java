// Stand-in for the device's geocoder, as a Robolectric shadow of android.location.Geocoder:
// Robolectric's own shadow does not answer the app's blocking getFromLocationName. It knows the
// places that a test or the start command gives it, finds them by their street or their full
// address, and reverse-geocodes a point to the known place within half a mile of it.
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class HostGeocoder {
    private static final List<Address> places = new ArrayList<>();

    public static void addPlace(String street, String city, String state, String zip, double lat, double lon) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, street);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setPostalCode(zip);
        address.setLatitude(lat);
        address.setLongitude(lon);
        places.add(address);
    }

    @Resetter
    public static void reset() {
        places.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    private static String normalized(String text) {
        return text.toLowerCase(Locale.US).replace(",", " ").trim().replaceAll("\\s+", " ");
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        String wanted = normalized(locationName);
        for (Address place : places) {
            String full = place.getAddressLine(0) + " " + place.getLocality() + " " + place.getAdminArea() + " " + place.getPostalCode();
            if (wanted.equals(normalized(place.getAddressLine(0))) || wanted.equals(normalized(full))) {
                return Collections.singletonList(place);
            }
        }
        return new ArrayList<>();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        for (Address place : places) {
            // about half a mile in latitude, and in longitude at these latitudes
            if (Math.abs(place.getLatitude() - latitude) < 0.007 && Math.abs(place.getLongitude() - longitude) < 0.009) {
                return Collections.singletonList(place);
            }
        }
        return new ArrayList<>();
    }
}
