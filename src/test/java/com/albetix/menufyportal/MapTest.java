/*
 * Robolectric test that searches near midtown, switches to the map with the GPS button, and checks
 * the pins' list numbers and colours. It then opens a pin's info window, taps the window to start
 * the details screen, and switches back to the list. Pins are found as children of the map view
 * whose tag is a Marker.
 */
package com.albetix.menufyportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Native graphics make Bitmap.getPixel return the colours actually drawn, which colour() depends
 * on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTest {

    /**
     * Returns the first child whose tag is a Marker with this title; throwing AssertionError makes
     * a missing pin fail the test with its name.
     */
    private static View pin(MapView map, String title) {
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child.getTag() instanceof Marker && ((Marker) child.getTag()).getTitle().equals(title)) {
                return child;
            }
        }
        throw new AssertionError("no pin " + title);
    }

    /**
     * Takes the top compound drawable of the pin's TextView (index 1 of left, top, right, bottom)
     * and samples its centre column four fifths down, e.g. x 12, y 19 for a 24 px square; this
     * assumes the pin is a TextView with a BitmapDrawable on top.
     */
    private static int colour(View pin) {
        Bitmap icon = ((BitmapDrawable) ((TextView) pin).getCompoundDrawables()[1]).getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() * 4 / 5);
    }

    /**
     * The marker's own tag holds the LocationItem the app attached, and listNumber is the row
     * number shown for that place.
     */
    private static int number(View pin) {
        return ((LocationItem) ((Marker) pin.getTag()).getTag()).listNumber;
    }

    @Test
    public void mapShowsNumberedPinsWhoseWindowsOpenTheDetails() throws Exception {
        MainActivity main = searchNear(MIDTOWN_LAT, MIDTOWN_LON);
        MapView map = main.findViewById(R.id.main_map_view);
        main.findViewById(R.id.gpsBtn).performClick();
        // Idling two seconds of main-looper time lets delayed work posted to the main thread run
        // before the views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, map.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_list).getVisibility());
        assertEquals("List", ((TextView) main.findViewById(R.id.gpsBtn)).getText().toString());

        // Seven children, all of them pins including Your Location, because no info window is open
        // yet.
        assertEquals(7, map.getChildCount());
        assertEquals(1, number(pin(map, "Tony's Pizza")));
        assertEquals(5, number(pin(map, "Sakura Sushi")));
        assertEquals(0xFF43A047, colour(pin(map, "Tony's Pizza")));
        assertEquals(0xFFFB8C00, colour(pin(map, "El Sol Taqueria")));
        assertEquals(0xFFE53935, colour(pin(map, "Sakura Sushi")));
        assertEquals(0xFF1E88E5, colour(pin(map, "Your Location")));

        pin(map, "Tony's Pizza").performClick();
        // Tapping a pin adds its info window as the map view's last child, so the newest child is
        // the window.
        View window = map.getChildAt(map.getChildCount() - 1);
        assertEquals("Tony's Pizza", text(window, R.id.info_title));
        assertEquals("Pizza, Italian", text(window, R.id.info_sub));
        // The icon arrives later, so this polls until the window's image holds a BitmapDrawable,
        // reading the current last child on each check rather than the earlier window reference.
        waitUntil(() -> ((ImageView) map.getChildAt(map.getChildCount() - 1).findViewById(R.id.info_icon)).getDrawable()
                instanceof BitmapDrawable);
        assertTrue(((Marker) pin(map, "Tony's Pizza").getTag()).isInfoWindowShown());

        map.getChildAt(map.getChildCount() - 1).performClick();
        // The details screen receives the place as a JSON string extra, checked here by its Name
        // field.
        String data = nextStarted(main, LocationDetailsActivity.class).getStringExtra("locationData");
        assertEquals("Tony's Pizza", new JSONObject(data).getString("Name"));

        // The same button toggles back; on the map its label read List.
        main.findViewById(R.id.gpsBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, map.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_list).getVisibility());
    }
}
