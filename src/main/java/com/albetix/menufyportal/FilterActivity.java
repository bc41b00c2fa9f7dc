/*
 * Displays a sectioned checkbox list of search filters and copies the user's choices into the
 * static FilterSettings fields. onCreate builds rows with loadItems from those fields and from any
 * previously saved rows, then setupList binds them to FilterAdapter, whose section headers stay
 * pinned. Taps flip a RowItem's selected flag, and saveFilters, run on pause and stop, maps each
 * row back to a flag by comparing titles. The back key, the back button and reset all leave
 * through closeWithResult. Row order is a contract: indices 0 to 9 hold three headers and seven
 * fixed options, and cuisine rows begin at index 10.
 */
package com.albetix.menufyportal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

public class FilterActivity extends Activity {

    /**
     * Set to this in onCreate; used as the adapter's context and for resources while binding rows.
     */
    protected Context activity;

    private Typeface iconTypeface;

    /**
     * Backs the adapter; saveFilters stores this same list object in FilterSettings.savedItems, so
     * the next visit reuses these RowItem objects.
     */
    private ArrayList<RowItem> items = new ArrayList<RowItem>();
    FilterAdapter adapter = null;

    /**
     * Builds a new adapter on every call; the adapter copies the list's contents when constructed,
     * so this must run after loadItems, and resetFilters calls it again so the cleared rows are
     * redrawn.
     */
    private void setupList() {
        adapter = new FilterAdapter(activity, R.layout.filter_list_item, items);
        ListView listView = (ListView) findViewById(R.id.filterListView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RowItem item = (RowItem)parent.getItemAtPosition(position);
                // Only checkbox rows (view type 0) respond; header rows ignore taps. Tapping
                // anywhere on a row flips its checkbox and records the new state on the RowItem.
                if (item.viewType == 0) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
                    boolean checked = !checkBox.isChecked();
                    checkBox.setChecked(checked);
                    item.setSelected(checkBox.isChecked());
                }
            }
        });
    }

    /**
     * Always reports RESULT_OK with refresh set to true, whether or not any filter changed. The
     * transition is overridden after finish so the screen slides out to the right.
     */
    private void closeWithResult() {
        Bundle data = new Bundle();
        data.putBoolean("refresh", true);

        Intent intent = new Intent();
        intent.putExtras(data);

        setResult(RESULT_OK, intent);

        finish();

        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    /**
     * The hardware back key takes the same path as the on-screen back button, so the caller
     * receives the result either way.
     */
    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        iconTypeface = FontHelper.loadTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");

        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_filter);
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);

        final Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult();
            }
        });

        final Button resetBtn = (Button) findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilters();
            }
        });

        // Rows must exist before setupList, because the adapter copies them when it is built.
        loadItems();

        setupList();
    }

    /**
     * Saving on both pause and stop repeats the same work; saveFilters recomputes every flag from
     * the rows, so running it twice gives the same values.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveFilters();
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveFilters();
    }

    /**
     * Clears every row and every flag, stores the cleared list, redraws and then closes. The
     * saveFilters call made on pause afterwards reads the cleared rows and so also writes false to
     * every flag.
     */
    private void resetFilters() {
        for (int i=0; i<items.size(); i++) {
            RowItem item = items.get(i);
            item.setSelected(false);
        }

        FilterSettings.filterCuisines = false;
        FilterSettings.favorites = false;
        FilterSettings.openNow = false;
        FilterSettings.hideOutOfRange = false;
        FilterSettings.freeDelivery = false;
        FilterSettings.reward = false;
        FilterSettings.coupon = false;
        FilterSettings.quickDeal = false;
        FilterSettings.savedItems = items;

        setupList();

        closeWithResult();
    }

    /**
     * Rows are matched by their title text, so the promotion rows are matched on their icon-glyph
     * titles, not their subtitles. filterCuisines is cleared first and becomes true if any row
     * whose title matches none of the fixed ones is selected. For example, with Favorites and
     * Pizza ticked, favorites and filterCuisines become true and the other flags false. Header
     * rows also reach the final branch, but the listeners in this class only toggle checkbox rows.
     */
    private void saveFilters() {
        FilterSettings.filterCuisines = false;
        for(RowItem item : items) {
            String title = item.title;
            if (title.equals(getString(R.string.my_favorites)))
                FilterSettings.favorites = item.isSelected();
            else if (title.equals(getString(R.string.open_now)))
                FilterSettings.openNow = item.isSelected();
            else if (title.equals(getString(R.string.hide_oor)))
                FilterSettings.hideOutOfRange = item.isSelected();
            else if (title.equals(getString(R.string.fa_car)))
                FilterSettings.freeDelivery = item.isSelected();
            else if (title.equals(getString(R.string.fa_reward)))
                FilterSettings.reward = item.isSelected();
            else if (title.equals(getString(R.string.fa_coupon)))
                FilterSettings.coupon = item.isSelected();
            else if (title.equals(getString(R.string.fa_quick_deal)))
                FilterSettings.quickDeal = item.isSelected();
            else {
                if (item.isSelected())
                    FilterSettings.filterCuisines = true;
            }
        }

        // Keeps the row objects themselves, because cuisine choices are stored only in these rows
        // and have no flag of their own.
        FilterSettings.savedItems = items;
    }

    private void loadItems() {
        items.clear();

        // View type 1 marks a pinned section header; 0 marks a checkbox row.
        RowItem item = new RowItem(1);
        item.title = "Filter options";
        items.add(item);

        RowItem favorites = new RowItem(0);
        favorites.title = getString(R.string.my_favorites);
        favorites.setSelected(FilterSettings.favorites);
        items.add(favorites);

        RowItem openNow = new RowItem(0);
        openNow.title = getString(R.string.open_now);
        openNow.setSelected(FilterSettings.openNow);
        items.add(openNow);

        RowItem hideOOR = new RowItem(0);
        hideOOR.title = getString(R.string.hide_oor);
        hideOOR.setSelected(FilterSettings.hideOutOfRange);
        items.add(hideOOR);

        item = new RowItem(1);
        item.title = "Filter by promotion";
        items.add(item);

        // The second argument is a background drawable; rows that have one are drawn as a coloured
        // icon badge showing the title, with the subtitle as a description.
        RowItem deliveryFilter = new RowItem(0, R.drawable.rounded_corner_red);
        deliveryFilter.title = getString(R.string.fa_car);
        deliveryFilter.subtitle = getString(R.string.free_delivery);
        deliveryFilter.setSelected(FilterSettings.freeDelivery);
        items.add(deliveryFilter);

        RowItem rewardFilter = new RowItem(0, R.drawable.rounded_corner_blue2);
        rewardFilter.title = getString(R.string.fa_reward);
        rewardFilter.subtitle = getString(R.string.reward_note);
        rewardFilter.setSelected(FilterSettings.reward);
        items.add(rewardFilter);

        RowItem couponFilter = new RowItem(0, R.drawable.rounded_corner_orange2);
        couponFilter.title = getString(R.string.fa_coupon);
        couponFilter.subtitle = getString(R.string.coupon_note);
        couponFilter.setSelected(FilterSettings.coupon);
        items.add(couponFilter);

        RowItem quickDealFilter = new RowItem(0, R.drawable.rounded_corner_green2);
        quickDealFilter.title = getString(R.string.fa_quick_deal);
        quickDealFilter.subtitle = getString(R.string.quick_deal_note);
        quickDealFilter.setSelected(FilterSettings.quickDeal);
        items.add(quickDealFilter);

        item = new RowItem(1);
        item.title = "Filter by cuisines";
        items.add(item);

        // Used only when no rows have been saved yet, to create one unselected-by-this-code
        // checkbox row per cuisine.
        String[] cuisines = {"Afghan", "African", "American", "Asian", "Asian Fusion", "BBQ", "Brazilian", "Breakfast", "Cajun",
                "Calzones", "Cantonese", "Caribbean", "Chinese", "Coffee and Tea", "Creole", "Crepes", "Curry", "Deep Dish", "Deli",
                "Dessert", "Donuts", "Fast Casual", "Filipino", "German", "Gluten-Free", "Greek", "Grill", "Gyro", "Halal", "Hamburgers",
                "Haitian", "Hawaiian", "Healthy", "Hoagies", "Hot Pot", "Indian", "Italian", "Japanese", "Korean", "Kosher", "Late Night",
                "Latin American", "Low Fat", "Malaysian", "Mediterranean", "Mexican", "Middle Eastern", "Nepalese", "New Mexican", "Noodles",
                "Organic", "Pakistani", "Pasta", "Persian", "Peruvian", "Pho", "Pitas", "Pizza", "Poke", "Pub Food", "Puerto Rican", "Ribs",
                "Russian", "Salads", "Sandwiches", "Seafood", "Smoothies and Juices", "Soul Food", "Soup", "Steak", "Subs", "Sushi", "Szechuan",
                "Taiwanese", "Tex-Mex", "Thai", "Vegan", "Venezuelan", "Vegetarian", "Vietnamese", "Wings", "Wraps"};

        // Saved items start after the 10 fixed option and promotion rows
        if (FilterSettings.savedItems.size() > 0) {
            // Skips the saved fixed rows because they were just rebuilt from the flags above; only
            // the cuisine row objects, and their selected state, are carried over.
            for(int i=10; i<FilterSettings.savedItems.size(); i++) {
                items.add(FilterSettings.savedItems.get(i));
            }
        }
        else {
            for (String cuisine : cuisines) {
                RowItem rowItem = new RowItem(0);
                rowItem.title = cuisine;
                items.add(rowItem);
            }
        }
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: 6 dp at density 2.75 gives
        // 16.5 + 0.5 = 17, and 2 dp at density 1.5 gives 3.0 + 0.5 = 3.5, which truncates to 3.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Supplies two row layouts to PinnedSectionListView and marks headers as the pinned type. It
     * keeps its own copy of the row elements, taken when it is constructed, for getView, while
     * getItem reads ArrayAdapter's storage; both hold the same RowItem objects.
     */
    private class FilterAdapter extends ArrayAdapter<RowItem> implements PinnedSectionListView.PinnedSectionListAdapter {
        private ArrayList<RowItem> items = new ArrayList<RowItem>();

        private class ViewHolder {
            CheckBox checkBox;
            TextView titleView;
            TextView iconView;
            TextView descriptionView;
        }

        /**
         * Each RowItem's viewType must be 0 or 1 to fit the two types declared below; the list
         * hands getView a recycled view only of the same type.
         */
        @Override
        public int getItemViewType(int position) {
            RowItem item = getItem(position);
            return item.viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewToUse;
            ViewHolder holder;

            RowItem rowItem = items.get(position);
            int viewType = rowItem.viewType;

            // A new view gets a holder that caches its child views, so a recycled view skips the
            // findViewById lookups.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (viewType == 1)
                    viewToUse = layoutInflater.inflate(R.layout.filter_header, null);
                else
                    viewToUse = layoutInflater.inflate(R.layout.filter_list_item, null);
                holder = new ViewHolder();
                if (viewType == 1) {
                    holder.titleView = (TextView) viewToUse.findViewById(R.id.filterTitle);
                    RelativeLayout bg = (RelativeLayout) viewToUse.findViewById(R.id.background);
                } else {
                    holder.checkBox = (CheckBox) viewToUse.findViewById(R.id.checkBox1);
                    // The row is read from the checkbox tag at click time, and the tag is reset on
                    // every bind, so a recycled checkbox updates whichever row it currently shows.
                    holder.checkBox.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            CheckBox cb = (CheckBox)v;
                            RowItem item = (RowItem)cb.getTag();
                            item.setSelected(cb.isChecked());
                        }
                    });

                    holder.iconView = (TextView) viewToUse.findViewById(R.id.icon);
                    FontHelper.applyTypeface(holder.iconView, iconTypeface);
                    holder.descriptionView = (TextView) viewToUse.findViewById(R.id.description);
                }
                viewToUse.setTag(holder);
            }
            else {
                viewToUse = convertView;
                holder = (ViewHolder)viewToUse.getTag();
            }

            if (viewType == 1) {
                holder.titleView.setText(rowItem.title);
            }
            else {
                // Both branches set every child's text and visibility, so a recycled view never
                // keeps a badge or description from the row it showed before.
                if (rowItem.hasIconBackground()) {
                    holder.checkBox.setText("");
                    Drawable background = ResourcesCompat.getDrawable(activity.getResources(), rowItem.getIconBackground(), null);
                    holder.iconView.setBackground(background);
                    holder.iconView.setText(rowItem.title);
                    holder.iconView.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
                    holder.iconView.setVisibility(View.VISIBLE);

                    holder.descriptionView.setText(rowItem.subtitle);
                    holder.descriptionView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setText(rowItem.title);
                    holder.iconView.setVisibility(View.GONE);
                    holder.descriptionView.setVisibility(View.GONE);
                }

                // setChecked does not fire the click listener, so binding a recycled view leaves
                // the previous row's selection unchanged; the tag is then pointed at the current
                // row.
                holder.checkBox.setChecked(rowItem.isSelected());
                holder.checkBox.setTag(rowItem);
            }
            return viewToUse;
        }

        /**
         * Copies the rows into this adapter's own list, so later changes to the activity's list
         * are not seen until setupList builds a new adapter.
         */
        private FilterAdapter(Context context, int resource, ArrayList<RowItem> objects) {
            super(context, resource, objects);
            this.items.addAll(objects);
        }
    }
}
