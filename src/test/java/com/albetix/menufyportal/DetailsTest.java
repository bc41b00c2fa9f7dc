/*
 * Tests the restaurant details screen, reached by tapping a row in a search near Midtown and then
 * launching the started intent as a real activity. The tests check fields filled at once from the
 * row's data and fields the server fills later, which are polled for. They also check the intents
 * the action cells start, the order cell's text and colour for each restaurant state, and the
 * fallback for a restaurant the server has no data on. Finally, they check that the favourite
 * switch saves a preference that the favourites filter reads on the next search.
 */
package com.albetix.menufyportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailsTest extends AppTest {

    /** The details screen of the restaurant in the given row near Midtown, as a tap on the row opens it. */
    private LocationDetailsActivity details(int position) {
        MainActivity main = searchNear(MIDTOWN_LAT, MIDTOWN_LON);
        row(main, position).findViewById(R.id.cell_background).performClick();
        Intent intent = nextStarted(main, LocationDetailsActivity.class);
        return Robolectric.buildActivity(LocationDetailsActivity.class, intent).setup().get();
    }

    private static int colour(View view) {
        // Fails with a ClassCastException when the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String opened(LocationDetailsActivity details, int id) {
        // Returns the data URI of the intent the click starts; if no activity was started, the
        // call fails with a NullPointerException.
        details.findViewById(id).performClick();
        return shadowOf(details).getNextStartedActivity().getDataString();
    }

    @Test
    public void detailsScreenShowsTheRestaurantAndItsActions() {
        LocationDetailsActivity details = details(1);
        // The name line is found under the window's content root, so the shared text helper can be
        // used.
        assertEquals("Tony's Pizza", text(details.findViewById(android.R.id.content), R.id.firstLine));
        assertEquals("Pizza, Italian", ((TextView) details.findViewById(R.id.secondLine)).getText().toString());
        // Distance, price signs and delivery notes are joined with no separators, which is the
        // same text the list row shows for this restaurant.
        assertEquals("0.4$ $ $Free Delivery!Delivery Min: $10", ((TextView) details.findViewById(R.id.thirdLine)).getText().toString());
        // The rating ends with one more glyph than the list row shows for the same restaurant.
        assertEquals("4.5 \uf005\uf005\uf005\uf005\uf089", ((TextView) details.findViewById(R.id.rating)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.promo_container).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.quick_deal_text_view).getVisibility());
        assertEquals("Order Carryout or Delivery", ((TextView) details.findViewById(R.id.order_text)).getText().toString());
        // Colour for a restaurant that takes orders now; rows 3 and 5 below expect other colours
        // for their states.
        assertEquals(0xFF2E7D32, colour(details.findViewById(R.id.order_cell)));
        // The order link is the restaurant's domain with a fixed fragment appended.
        assertEquals("https://tonys.forkway.example/#AlbetixApp", opened(details, R.id.order_cell));

        details.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text is wrapped in a chooser, so the inner intent is read from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Order online from Tony's Pizza.\n\nhttps://tonys.forkway.example", share.getStringExtra(Intent.EXTRA_TEXT));

        // The address button, the map view and the map's first child all open this same directions
        // link, which carries coordinates and the URL-encoded name.
        String directions = "https://www.google.com/maps/dir/?api=1&query=40.7505,-73.9934&destination=Tony%27s+Pizza";
        assertEquals(directions, opened(details, R.id.addressBtn));
        assertEquals(directions, opened(details, R.id.mapView));
        MapView map = details.findViewById(R.id.mapView);
        map.getChildAt(0).performClick();
        assertEquals(directions, shadowOf(details).getNextStartedActivity().getDataString());

        details.findViewById(R.id.backBtn).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void detailsScreenShowsWhatTheServerKnows() {
        // The dial intent for this number gets a resolving activity before the screen opens, so
        // the package manager reports a handler for it.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:2125550101")), dialer);

        LocationDetailsActivity details = details(1);
        TextView description = details.findViewById(R.id.description);
        // The description arrives from the server after launch, so it is polled for; the
        // assertions after it read the other server-filled fields without waiting.
        waitUntil(() -> description.getText().toString().equals("Coal-oven pizza by the slice or the pie."));
        assertEquals("371 7th Ave New York, NY 10001", ((TextView) details.findViewById(R.id.addressBtn)).getText().toString());
        assertEquals("Visa Mastercard Discover Amex PayPal", ((TextView) details.findViewById(R.id.paymentTypes)).getText().toString());
        assertEquals("(212) 555-0101", ((TextView) details.findViewById(R.id.call_text)).getText().toString());
        assertEquals("tel:2125550101", opened(details, R.id.call_cell));

        assertEquals("https://facebook.example/tonys", ((TextView) details.findViewById(R.id.facebook_text)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.yelp_cell).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.twitter_cell).getVisibility());
        assertEquals("https://yelp.example/tonys", opened(details, R.id.yelp_cell));

        // each hours cell: its title, then a header and a line of hours per entry
        assertEquals(5, ((ViewGroup) details.findViewById(R.id.buisness_hours)).getChildCount());
        // A count of five is the cell's title plus two entries of two views each; all three hours
        // cells expect the same count.
        assertEquals(5, ((ViewGroup) details.findViewById(R.id.delivery_hours)).getChildCount());
        assertEquals(5, ((ViewGroup) details.findViewById(R.id.carryout_hours)).getChildCount());
        ImageView logo = details.findViewById(R.id.mainLogo);
        // The logo loads asynchronously, so the test waits for a bitmap to replace any
        // placeholder.
        waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void detailsFollowTheRestaurantsStateAndWhatTheServerLacks() {
        // Row 3 only takes orders for later, so its cell shows the opening time, takes another
        // colour and shows no promotions.
        LocationDetailsActivity orderLater = details(3);
        assertEquals("Order for later at 11:00 AM", ((TextView) orderLater.findViewById(R.id.order_text)).getText().toString());
        assertEquals(0xFFEF6C00, colour(orderLater.findViewById(R.id.order_cell)));
        assertEquals(View.GONE, orderLater.findViewById(R.id.promo_container).getVisibility());
        // Carryout hours appear once the server answers; delivery hours stay hidden for this
        // restaurant, whose list row reads carryout only.
        waitUntil(() -> orderLater.findViewById(R.id.carryout_hours).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, orderLater.findViewById(R.id.delivery_hours).getVisibility());
        // These payment types differ from row 1's, so the text comes from this restaurant's own
        // server data.
        assertEquals("Visa Mastercard Discover Amex Bitcoin Apple Pay",
                ((TextView) orderLater.findViewById(R.id.paymentTypes)).getText().toString());

        // Row 5 is closed, so its order text names the next opening and the cell takes a third
        // colour.
        LocationDetailsActivity closed = details(5);
        assertEquals("Online menu opens tomorrow at 5:00 PM", ((TextView) closed.findViewById(R.id.order_text)).getText().toString());
        assertEquals(0xFFC62828, colour(closed.findViewById(R.id.order_cell)));
        // details(4) runs another full search just to read row 4's rating.
        assertEquals("3.5 \uf005\uf005\uf005\uf089", ((TextView) details(4).findViewById(R.id.rating)).getText().toString());

        // A hand-built intent with only a name and a domain; for it the screen hides the rating
        // and leaves the description empty instead of failing.
        Intent unknown = new Intent().putExtra("locationData",
                "{\"Name\": \"Gone\", \"DomainUrl\": \"https://gone.forkway.example\"}");
        LocationDetailsActivity gone = Robolectric.buildActivity(LocationDetailsActivity.class, unknown).setup().get();
        assertEquals(View.GONE, gone.findViewById(R.id.rating).getVisibility());
        assertEquals("", ((TextView) gone.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void favouriteIsKeptByDomainAndFiltersTheList() {
        LocationDetailsActivity details = details(1);
        // The switch saves true under the domain without its scheme, in the preferences file that
        // the favourites filter reads.
        details.findViewById(R.id.switch_fav).performClick();
        assertTrue(app.getSharedPreferences("AlbetixPrefsFile", 0).getBoolean("tonys.forkway.example", false));

        // Set before the new search, so the main screen applies it from the start; only the saved
        // restaurant remains and no empty-result alert shows.
        FilterSettings.favorites = true;
        MainActivity main = searchNear(MIDTOWN_LAT, MIDTOWN_LON);
        assertEquals("[Restaurants near you, 1. Tony's Pizza]", rows(main).toString());
        assertNull(alert());
    }
}
