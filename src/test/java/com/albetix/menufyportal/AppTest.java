/*
 * Base class for the app's Robolectric tests, giving each test cleared filter settings, a running
 * locations server and helpers that set the device's permission and location. A search helper
 * grants permission, places the device, launches the main screen and then pumps the main looper
 * until the list gets an adapter or an alert shows. The server is static, so one instance serves
 * every test in a class and is closed after the class. The image loader is destroyed after each
 * test so the next launch can initialise it again. List helpers build each row through the adapter
 * instead of reading laid-out views.
 */
package com.albetix.menufyportal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import host.HostGeocoder;
import locations.LocationsServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host for the app's tests: the locations stand-in, the device's location, and waiting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public abstract class AppTest {
    /**
     * Device position that most subclass tests search from; their expected row orders, distances
     * and delivery ranges assume it.
     */
    static final double MIDTOWN_LAT = 40.7484;
    static final double MIDTOWN_LON = -73.9857;

    /**
     * Static, so it outlives each test; it is set back to null on close so the next test class
     * starts its own.
     */
    private static LocationsServer server;
    Application app;
    LocationManager locationManager;

    @Before
    public void startHost() throws Exception {
        // started inside the test, once Robolectric's TLS provider is in place
        if (server == null) {
            server = LocationsServer.start();
        }
        app = RuntimeEnvironment.getApplication();
        locationManager = app.getSystemService(LocationManager.class);
        // FilterSettings is static state that outlives each activity, so it is reset here or one
        // test's filters would narrow the next test's list.
        FilterSettings.listTitle = "";
        FilterSettings.favorites = FilterSettings.openNow = FilterSettings.hideOutOfRange = false;
        FilterSettings.freeDelivery = FilterSettings.reward = FilterSettings.coupon = false;
        FilterSettings.quickDeal = FilterSettings.filterCuisines = false;
        // A new list rather than a cleared one, so rows saved by an earlier filter screen cannot
        // show up again.
        FilterSettings.savedItems = new ArrayList<>();
    }

    @After
    public void stopImageLoader() {
        // Skipped when no screen initialised the loader during the test.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    void deviceAt(double lat, double lon) {
        // Enables GPS and gives it a cached fix, so a screen launched afterwards can read a last
        // known location without a live update.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(lat, lon));
    }

    static Location location(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    MainActivity searchNear(double lat, double lon) {
        // Permission and location must be set before the activity is created, because its setup
        // reads them.
        grantLocation();
        deviceAt(lat, lon);
        MainActivity main = launchMain();
        awaitResults(main);
        return main;
    }

    static void waitUntil(BooleanSupplier done) {
        // Checks the condition, then idles the main looper and sleeps 10 ms, for at most 1000
        // rounds, which is about ten seconds for background work; the final assert fails the test
        // if it never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static void awaitResults(MainActivity main) {
        ListView list = main.findViewById(R.id.main_list);
        // A failed search ends the wait as well as a successful one, because either an adapter or
        // an alert counts.
        waitUntil(() -> list.getAdapter() != null || alert() != null);
    }

    /** The message of the alert shown last, or null (progress spinners aside). */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded here; a dialog that is no longer
        // showing also counts as none.
        return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()
                ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.main_list);
        // Builds a fresh view for the position, so rows that are not laid out on screen can still
        // be read.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first line of each row of the list: headers, then "number. name". */
    static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.main_list);
        List<String> rows = new ArrayList<>();
        // The adapter is re-read on every round; with no adapter the result is an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(text(row(main, i), R.id.firstLine));
        }
        return rows;
    }

    /** The next activity the given one started for a result to the given class, passing others by. */
    static Intent nextStarted(Activity activity, Class<?> target) {
        Intent intent;
        // Drains the queue of started intents, so intents for other classes are consumed and a
        // later call cannot see them.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + target.getName());
    }
}
