/*
 * Tests the filter screen and how its choices reach the main list. Rows are tapped by title
 * through the list's item click. The screen is closed with back or reset, and its result code and
 * intent are then handed to the main activity through its shadow against the original request.
 * Other tests skip the screen: they set FilterSettings directly and hand back a result that asks
 * for a refresh. This isolates each filter's effect on the nearest-first list, where row numbers
 * keep each restaurant's rank in the unfiltered list.
 */
package com.albetix.menufyportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class FilterTest extends AppTest {

    /**
     * Matches the RowItem title exactly, header rows included; an unknown title fails the test
     * instead of returning -1.
     */
    private static int position(ListAdapter adapter, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((RowItem) adapter.getItem(i)).title.equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Opens the filter screen from the filter button, taps the rows, goes back. */
    private static void filter(MainActivity main, boolean reset, String... titles) {
        main.findViewById(R.id.filterBtn).performClick();
        Intent request = nextStarted(main, FilterActivity.class);
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, request).setup();
        FilterActivity filters = controller.get();
        ListView list = filters.findViewById(R.id.filterListView);
        for (String title : titles) {
            int position = position(list.getAdapter(), title);
            // Passes a freshly built row view, with the position used as both the position and the
            // id.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        // Reset and back are the two ways out that the tests use, and both leave a result for the
        // main screen.
        if (reset) {
            filters.findViewById(R.id.resetBtn).performClick();
        } else {
            filters.onBackPressed();
        }
        // The result is read only after the screen is destroyed, so the code the screen runs while
        // closing has already run.
        controller.pause().stop().destroy();
        shadowOf(main).receiveResult(request, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
    }

    private static int filterButtonDrawable(MainActivity main) {
        return shadowOf(main.findViewById(R.id.filterBtn).getBackground()).getCreatedFromResId();
    }

    @Test
    public void filterScreenChoicesRefilterTheListUntilReset() {
        MainActivity main = searchNear(MIDTOWN_LAT, MIDTOWN_LON);
        // Row numbers keep the unfiltered ranks; the freeDelivery case below, for example, lists
        // rank 6 straight after rank 1.
        filter(main, false, "Open now", "Indian", "Pizza");
        assertEquals(Arrays.asList("Restaurants near you", "1. Tony's Pizza", "2. Curry House"), rows(main));
        // With a cuisine filter on, the second line shows only the matched cuisine instead of the
        // restaurant's full cuisine list.
        assertEquals("Indian", text(row(main, 2), R.id.secondLine));
        // The filter button switches background while any filter is on, and the reset below
        // switches it back.
        assertEquals(R.drawable.button_blue, filterButtonDrawable(main));

        filter(main, true);
        // Seven rows are one header plus all six restaurants, so reset clears every filter.
        assertEquals(7, rows(main).size());
        assertEquals("Pizza, Italian", text(row(main, 1), R.id.secondLine));
        assertEquals(R.drawable.button_black_selector, filterButtonDrawable(main));
    }

    @Test
    public void filterScreenListsOptionsPromotionsAndCuisinesAndKeepsThem() {
        MainActivity main = launchMain();
        // Every option except Open now is tapped once, plus one cuisine; no search has run, which
        // the filter screen does not need.
        filter(main, false, "My favorites", "Hide out of range", "Delivery", "Reward", "Coupon", "Quick deal", "Thai");
        assertTrue(FilterSettings.favorites && FilterSettings.hideOutOfRange && FilterSettings.freeDelivery
                && FilterSettings.reward && FilterSettings.coupon && FilterSettings.quickDeal && FilterSettings.filterCuisines);
        assertEquals(false, FilterSettings.openNow);
        // Ten option rows (indices 0 to 9, headers included) plus 82 cuisine rows are saved.
        assertEquals(10 + 82, FilterSettings.savedItems.size());

        // A second screen opened with a plain intent shows the earlier cuisine choice as still
        // selected.
        Intent again = new Intent(main, FilterActivity.class);
        ListView list = Robolectric.buildActivity(FilterActivity.class, again).setup().get().findViewById(R.id.filterListView);
        ListAdapter adapter = list.getAdapter();
        assertEquals("Filter options", ((RowItem) adapter.getItem(0)).title);
        assertEquals("Filter by cuisines", ((RowItem) adapter.getItem(9)).title);
        assertTrue(((RowItem) adapter.getItem(position(adapter, "Thai"))).isSelected());
        assertEquals("Free delivery", text(adapter.getView(5, null, list), R.id.description));
    }

    /** Comes back from the filter screen with the filters as they are set. */
    private static void refilter(MainActivity main) {
        // The filter screen is opened only to get the request; the static settings the test set
        // are what the list filters on once the refresh extra arrives.
        main.findViewById(R.id.filterBtn).performClick();
        shadowOf(main).receiveResult(nextStarted(main, FilterActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("refresh", true));
    }

    @Test
    public void eachFilterKeepsOnlyTheRestaurantsThatMatch() {
        MainActivity main = searchNear(MIDTOWN_LAT, MIDTOWN_LON);

        // Each step turns on one filter and clears the previous one, so each expected list shows
        // that filter on its own.
        FilterSettings.freeDelivery = true;
        refilter(main);
        assertEquals(Arrays.asList("Restaurants near you", "1. Tony's Pizza", "6. Brooklyn Burger Co"), rows(main));

        FilterSettings.freeDelivery = false;
        // Rank 1 has a coupon badge but no quick deal badge in ListRowTest, yet it stays listed,
        // so this pair does not require both badges.
        FilterSettings.coupon = FilterSettings.quickDeal = true;
        refilter(main);
        assertEquals(Arrays.asList("Restaurants near you", "1. Tony's Pizza", "4. Golden Dragon", "5. Sakura Sushi"), rows(main));

        FilterSettings.coupon = FilterSettings.quickDeal = false;
        FilterSettings.reward = true;
        refilter(main);
        assertEquals(Arrays.asList("Restaurants near you", "1. Tony's Pizza", "2. Curry House", "5. Sakura Sushi"), rows(main));

        FilterSettings.reward = false;
        FilterSettings.openNow = true;
        refilter(main);
        assertEquals(Arrays.asList("Restaurants near you", "1. Tony's Pizza", "2. Curry House", "4. Golden Dragon",
                "6. Brooklyn Burger Co"), rows(main));

        FilterSettings.openNow = false;
        FilterSettings.favorites = true;
        // Favourites are read from shared preferences by domain, so marking one restaurant there
        // is enough for the filter.
        app.getSharedPreferences("AlbetixPrefsFile", 0).edit().putBoolean("sakura.forkway.example", true).commit();
        refilter(main);
        assertEquals(Arrays.asList("Restaurants near you", "5. Sakura Sushi"), rows(main));

        // Favourites and open now together match nothing, so an alert shows instead of rows.
        FilterSettings.openNow = true;
        refilter(main);
        assertTrue(alert().startsWith("Hmmm, we couldn't find any Forkway restaurants around you that match your filter settings"));
    }

    @Test
    public void cuisineFilterShowsTheMatchedCuisinesOnBlue() {
        MainActivity main = launchMain();
        // Filters are chosen before any search, and the search is then started by the
        // use-my-location button.
        filter(main, false, "Vegetarian", "Curry");
        grantLocation();
        deviceAt(MIDTOWN_LAT, MIDTOWN_LON);
        main.findViewById(R.id.use_my_location).performClick();
        awaitResults(main);
        assertEquals(Arrays.asList("Restaurants near you", "1. Curry House"), rows(main));
        assertEquals("Curry, Vegetarian", text(row(main, 1), R.id.secondLine));
        // Matched cuisines get the blue rounded background and white text, unlike the grey text of
        // an unfiltered row.
        assertEquals(R.drawable.rounded_corner_blue,
                shadowOf(row(main, 1).findViewById(R.id.secondLine).getBackground()).getCreatedFromResId());
        assertEquals(0xFFFFFFFF, ((TextView) row(main, 1).findViewById(R.id.secondLine)).getCurrentTextColor());
    }
}
