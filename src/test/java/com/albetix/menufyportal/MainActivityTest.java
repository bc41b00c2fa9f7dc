/*
 * Tests how the main screen decides where to search and what it lists. The tests cover the
 * first-launch permission request, searches from a cached fix, a live fix, a typed address and the
 * autocomplete overlay. They also cover the alerts for refused permission, no provider, no
 * network, empty or unknown addresses and no restaurants nearby. The delivery view splits the list
 * by delivery range, and carryout restores it. Places are registered with the host geocoder before
 * a search, so the shown address and the searched coordinates are fixed.
 */
package com.albetix.menufyportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import host.HostGeocoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class MainActivityTest extends AppTest {

    /**
     * The list from Midtown, nearest first, with the header as the first row.
     */
    private static final String NEAREST_FIRST = "[Restaurants near you, 1. Tony's Pizza, 2. Curry House, 3. El Sol Taqueria, "
            + "4. Golden Dragon, 5. Sakura Sushi, 6. Brooklyn Burger Co]";

    /**
     * Sets the text, fires the search action the keyboard would send, then waits for results or an
     * alert.
     */
    private static void type(MainActivity main, String address) {
        EditText input = main.findViewById(R.id.addressInput);
        input.setText(address);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitResults(main);
    }

    @Test
    public void firstLaunchAsksForLocationOnceAndLocatesWithPermissionUntilLeft() {
        MainActivity first = launchMain();
        // The first launch requests permissions and records that it has happened, so the second
        // launch below starts nothing.
        assertTrue(shadowOf(first).getNextStartedActivity().getAction().contains("REQUEST_PERMISSIONS"));
        assertFalse(app.getSharedPreferences("AlbetixPortal", 0).getBoolean("AlbetixFirstLaunch", true));
        assertNull(shadowOf(launchMain()).getNextStartedActivity());

        grantLocation();
        // With permission and GPS enabled but no cached fix, the screen registers itself as a GPS
        // listener and removes itself when destroyed.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> located = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(located.get()));
        located.destroy();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(located.get()));
    }

    @Test
    public void searchesNearTheDevicesCachedFix() {
        // The geocoder maps the fix back to this address, and the address fills the input field.
        HostGeocoder.addPlace("350 5th Ave", "New York", "NY", "10118", MIDTOWN_LAT, MIDTOWN_LON);
        MainActivity main = searchNear(MIDTOWN_LAT, MIDTOWN_LON);
        assertEquals("350 5th Ave New York, NY 10118", ((EditText) main.findViewById(R.id.addressInput)).getText().toString());
        assertEquals(NEAREST_FIRST, rows(main).toString());
    }

    @Test
    public void searchesTheFirstLiveFixThenStopsListening() {
        grantLocation();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = launchMain();
        // A live fix far from Midtown starts a single search there, after which the screen stops
        // listening.
        shadowOf(locationManager).simulateLocation(location(40.6782, -73.9442));
        awaitResults(main);
        assertEquals("1. Brooklyn Burger Co", rows(main).get(1));
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(main));
    }

    @Test
    public void alertsWhenTheDeviceCannotBeLocated() {
        MainActivity refused = launchMain();
        // The permission callback is called directly with a denial.
        refused.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(alert().startsWith("Looks like you didn't allow us to access your location."));

        grantLocation();
        // Both providers are off, so there is nothing to locate with.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launchMain();
        assertTrue(alert().startsWith("Sorry, we're having trouble finding you."));

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With no active network the fix arrives but loading fails; the alert shows and the list
        // never gets an adapter.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity offline = launchMain();
        shadowOf(locationManager).simulateLocation(location(MIDTOWN_LAT, MIDTOWN_LON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert().startsWith("Sorry... but we're having issues loading your content."));
        assertNull(((android.widget.ListView) offline.findViewById(R.id.main_list)).getAdapter());
    }

    @Test
    public void searchesATypedAddress() {
        HostGeocoder.addPlace("820 Nostrand Ave", "Brooklyn", "NY", "11225", 40.6782, -73.9442);
        MainActivity main = launchMain();
        type(main, "820 Nostrand Ave");
        // The header names the typed address instead of "you".
        assertEquals("[Restaurants near 820 Nostrand Ave, 1. Brooklyn Burger Co]", rows(main).subList(0, 2).toString());
    }

    @Test
    public void typedAddressRetriesItsFirstPartThenAlerts() {
        HostGeocoder.addPlace("820 Nostrand Ave", "Brooklyn", "NY", "11225", 40.6782, -73.9442);
        MainActivity main = launchMain();
        // The full text is not a registered place, but the part before the first comma is, so the
        // search succeeds while the header keeps the whole typed text.
        type(main, "820 Nostrand Ave, Flatbush");
        assertEquals("Restaurants near 820 Nostrand Ave, Flatbush", rows(main).get(0));

        // Neither the full text nor its first part is known, so the search ends in the locating
        // alert.
        type(main, "1 Nowhere Rd, Flatbush");
        assertTrue(alert().startsWith("Sorry, we're having trouble finding you."));

        // Empty input gets its own alert with no search.
        type(main, "");
        assertEquals("Please enter a valid address, then try again.", alert());

        HostGeocoder.addPlace("233 S Wacker Dr", "Chicago", "IL", "60606", 41.8789, -87.6359);
        // The place geocodes, but the search near it finds no restaurants, so the no-results alert
        // shows.
        type(main, "233 S Wacker Dr");
        assertTrue(alert().startsWith("Hmmm, we couldn't find any Forkway restaurants around you...\n"));
    }

    @Test
    public void addressOverlayReturnsTheAddressToSearch() {
        HostGeocoder.addPlace("9 E 22nd St", "New York", "NY", "10010", 40.7411, -73.9897);
        MainActivity main = launchMain();
        EditText input = main.findViewById(R.id.addressInput);
        long now = SystemClock.uptimeMillis();
        // A touch down on the address field starts the autocomplete overlay for a result.
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent request = nextStarted(main, AutocompleteActivity.class);

        Activity overlay = Robolectric.buildActivity(AutocompleteActivity.class, request).setup().get();
        // The overlay's input is the first child of its content root.
        EditText field = (EditText) ((ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Enter Your Address", field.getHint().toString());
        field.setText("9 E 22nd St");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowActivity result = shadowOf(overlay);
        assertEquals(Activity.RESULT_OK, result.getResultCode());

        // The overlay's result is handed back against the original request, and the search runs on
        // the returned address.
        shadowOf(main).receiveResult(request, result.getResultCode(), result.getResultIntent());
        awaitResults(main);
        assertEquals("[Restaurants near 9 E 22nd St, 1. Curry House]", rows(main).subList(0, 2).toString());

        // An error result gives an alert instead of a search.
        shadowOf(main).receiveResult(request, AutocompleteActivity.RESULT_ERROR, null);
        assertTrue(alert().startsWith("Oops something went wrong..."));
    }

    @Test
    public void deliverySplitsTheListByDeliveryRange() {
        MainActivity main = searchNear(MIDTOWN_LAT, MIDTOWN_LON);
        main.findViewById(R.id.deliveryBtn).performClick();
        // The carryout-only restaurant drops out, and ranks run 1 to 5 across both sections; the
        // two section headers get different background colours.
        assertEquals(Arrays.asList("Within delivery range", "1. Tony's Pizza", "2. Curry House", "3. Golden Dragon",
                "Out of range for delivery", "4. Sakura Sushi", "5. Brooklyn Burger Co"), rows(main));
        assertEquals(0xFFC62828, ((ColorDrawable) row(main, 4).findViewById(R.id.background).getBackground()).getColor());
        assertEquals(0xFF333333, ((ColorDrawable) row(main, 0).findViewById(R.id.background).getBackground()).getColor());

        main.findViewById(R.id.carryoutBtn).performClick();
        // Carryout brings back the full nearest-first list.
        assertEquals(NEAREST_FIRST, rows(main).toString());
    }

    @Test
    public void deliverySectionsFollowWhatIsInRange() {
        // From this point no restaurant is in range, so only the out-of-range header appears,
        // ordered by distance from here.
        MainActivity far = searchNear(40.6895, -74.1745);
        far.findViewById(R.id.deliveryBtn).performClick();
        assertEquals(Arrays.asList("Out of range for delivery", "1. Golden Dragon", "2. Curry House", "3. Tony's Pizza",
                "4. Brooklyn Burger Co", "5. Sakura Sushi"), rows(far));

        // With out-of-range rows hidden, only the in-range restaurants remain, under the general
        // header.
        FilterSettings.hideOutOfRange = true;
        MainActivity hiding = searchNear(MIDTOWN_LAT, MIDTOWN_LON);
        hiding.findViewById(R.id.deliveryBtn).performClick();
        assertEquals(Arrays.asList("Restaurants near you", "1. Tony's Pizza", "2. Curry House", "3. Golden Dragon"), rows(hiding));
    }

    @Test
    public void useMyLocationSearchesAgainWhereTheDeviceIsNow() {
        MainActivity main = searchNear(MIDTOWN_LAT, MIDTOWN_LON);
        // The device moves after the first search, and the button searches from the new fix.
        deviceAt(40.6782, -73.9442);
        main.findViewById(R.id.use_my_location).performClick();
        awaitResults(main);
        assertEquals("1. Brooklyn Burger Co", rows(main).get(1));
    }
}
