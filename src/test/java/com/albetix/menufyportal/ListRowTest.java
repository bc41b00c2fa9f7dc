/*
 * Checks how one restaurant row of the main list renders near Midtown: rank and name, cuisines,
 * distance and delivery notes, promotion badges, rating and review count. The order button's text
 * and background follow whether the restaurant takes orders now, later or not until the next day.
 * A tap on the button opens the ordering page. A tap on the row background starts the details
 * screen, with the restaurant passed as JSON.
 */
package com.albetix.menufyportal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class ListRowTest extends AppTest {

    private static int background(View row, int id) {
        // Compares the drawable resource the background was created from, as recorded by the
        // Robolectric shadow.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void rowShowsTheRestaurantAndOrdersOrOpensIt() throws Exception {
        MainActivity main = searchNear(MIDTOWN_LAT, MIDTOWN_LON);
        View row = row(main, 1);
        assertEquals("1. Tony's Pizza", text(row, R.id.firstLine));
        assertEquals("Pizza, Italian", text(row, R.id.secondLine));
        // Grey text, because no cuisine filter is on; FilterTest expects white on blue when
        // cuisines match.
        assertEquals(0xFF666666, ((TextView) row.findViewById(R.id.secondLine)).getCurrentTextColor());
        assertEquals("0.4$ $ $Free Delivery!Delivery Min: $10", text(row, R.id.thirdLine));
        assertEquals(View.VISIBLE, row.findViewById(R.id.reward_text_view).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.coupon_text_view).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.quick_deal_text_view).getVisibility());
        assertEquals("4.5 \uf005\uf005\uf005\uf005", text(row, R.id.rating));
        assertEquals("1,234 Google reviews", text(row, R.id.reviewsCount));
        assertEquals("Order Carryout or Delivery", text(row, R.id.orderButton));
        assertEquals(R.drawable.rounded_corner_green, background(row, R.id.orderButton));

        ListView list = main.findViewById(R.id.main_list);
        // Images load asynchronously, so the test waits until list child 1, the first restaurant
        // row, shows a bitmap.
        waitUntil(() -> list.getChildCount() > 1
                && ((ImageView) list.getChildAt(1).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

        row.findViewById(R.id.orderButton).performClick();
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://tonys.forkway.example/#AlbetixApp", tab.getDataString());

        row.findViewById(R.id.cell_background).performClick();
        Intent details = nextStarted(main, LocationDetailsActivity.class);
        // The whole restaurant travels as a JSON string under locationData, the same extra
        // DetailsTest builds by hand.
        assertEquals("Tony's Pizza", new JSONObject(details.getStringExtra("locationData")).getString("Name"));
    }

    @Test
    public void orderButtonAndStarsFollowTheRestaurant() {
        MainActivity main = searchNear(MIDTOWN_LAT, MIDTOWN_LON);
        // Row 3 only takes orders for later and row 5 is closed, so each gets its own button text
        // and background.
        View orderLater = row(main, 3);
        assertEquals("Order for later at 11:00 AM", text(orderLater, R.id.orderButton));
        assertEquals(R.drawable.rounded_corner_orange, background(orderLater, R.id.orderButton));
        assertEquals("1.5$ $ $Carryout Only", text(orderLater, R.id.thirdLine));
        assertEquals("4.0 \uf005\uf005\uf005\uf005", text(orderLater, R.id.rating));

        View closed = row(main, 5);
        assertEquals("Online menu opens tomorrow at 5:00 PM", text(closed, R.id.orderButton));
        assertEquals(R.drawable.rounded_corner_red, background(closed, R.id.orderButton));
        assertEquals("5.0 \uf005\uf005\uf005\uf005\uf005", text(closed, R.id.rating));

        assertEquals("3.5 \uf005\uf005\uf005", text(row(main, 4), R.id.rating));
        // Row 6 has no rating, so the rating and the review count are both hidden rather than
        // shown as zero.
        assertEquals(View.GONE, row(main, 6).findViewById(R.id.rating).getVisibility());
        assertEquals(View.GONE, row(main, 6).findViewById(R.id.reviewsCount).getVisibility());
    }
}
