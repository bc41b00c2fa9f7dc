/*
 * Binds LocationItem objects to rows of a pinned-section list. Items with viewType 1 become pinned
 * section headers showing only a name on a coloured band; all other items become location cards
 * with cuisines, an HTML price and delivery summary, badges, a rating line, a logo and an order
 * button. Row views are recycled through a ViewHolder kept in each row's tag, so every bind resets
 * each value it sets conditionally. Tapping a card opens LocationDetailsActivity with the item's
 * locationData string, and tapping the order button opens the location's website in a Custom Tab.
 * FilterSettings.filterCuisines is read at bind time to choose which cuisine text a card shows.
 */
package com.albetix.menufyportal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

class LocationListAdapter extends ArrayAdapter<LocationItem> implements PinnedSectionListView.PinnedSectionListAdapter {

    private final Activity activity;
    /**
     * getView reads rows from this list directly while getItemViewType goes through getItem, so
     * both rely on this being the list handed to the superclass.
     */
    private final ArrayList<LocationItem> items;

    LocationListAdapter(Activity activity, ArrayList<LocationItem> items) {
        // The layout id given here only feeds ArrayAdapter's default view creation; getView below
        // is overridden and inflates its own layouts.
        super(activity, R.layout.list_single, items);
        this.activity = activity;
        this.items = items;
    }

    /**
     * The returned value must be 0 or 1, because ListView requires view types in the range 0 to
     * getViewTypeCount() - 1.
     */
    public int getItemViewType(int position) {
        LocationItem location = getItem(position);
        return location.viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a location card and type 1 a section header; keeping them apart means a
        // recycled convertView always comes from a row of the same type.
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows are pinned, so a header stays at the top while its section scrolls
        // beneath it.
        return viewType == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = null;
        final LocationItem location = items.get(position);
        ViewHolder holder;
        final int viewType = location.viewType;
        // Loaded on every bind and applied to the reward, coupon and quick deal texts.
        Typeface tf = FontHelper.loadTypeface(activity, "fonts/fontawesome-webfont.ttf");

        // No recycled view, so inflate the layout for this type and look up its children once;
        // because view types are separated, a recycled view's tag always holds a holder built from
        // the matching layout.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            if (viewType == 1) {
                rowView = inflater.inflate(R.layout.list_header, parent, false);
            } else {
                rowView = inflater.inflate(R.layout.list_single, parent, false);
            }

            holder = new ViewHolder();
            holder.image = rowView.findViewById(R.id.image);
            holder.firstLine = rowView.findViewById(R.id.firstLine);
            holder.secondLine = rowView.findViewById(R.id.secondLine);
            holder.thirdLine = rowView.findViewById(R.id.thirdLine);
            holder.rating = rowView.findViewById(R.id.rating);
            holder.reviewsCount = rowView.findViewById(R.id.reviewsCount);
            holder.orderButton = rowView.findViewById(R.id.orderButton);
            holder.rewardText = rowView.findViewById(R.id.reward_text_view);
            holder.couponText = rowView.findViewById(R.id.coupon_text_view);
            holder.quickDealText = rowView.findViewById(R.id.quick_deal_text_view);

            // Only headers use the background band; location rows never read holder.background.
            if (viewType == 1) {
                holder.background = rowView.findViewById(R.id.background);
            }

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }

        // A header turns red only when its name is exactly "Out of range for delivery"; any other
        // name gets dark grey, and since both branches set a colour a recycled header never keeps
        // the previous one.
        if (viewType == 1) {
            holder.firstLine.setText(location.name);
            if (location.name.equals("Out of range for delivery")) {
                holder.background.setBackgroundColor(Color.parseColor("#C62828"));
            } else {
                holder.background.setBackgroundColor(Color.parseColor("#333333"));
            }
        } else {
            // Looked up on every bind rather than cached in the holder; the white background is
            // reset so a recycled card never stays in its pressed colour.
            RelativeLayout cellBackground = rowView.findViewById(R.id.cell_background);
            cellBackground.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_white, null));

            // Shows light grey while a finger is down and white again on release or cancel;
            // returning false leaves the event unconsumed so the click listener below still fires.
            cellBackground.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_light_grey, null));
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_white, null));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_white, null));
                            break;
                    }
                    return false;
                }
            });

            // Replaced on every bind so the listener captures this position's item; a recycled row
            // therefore opens the location it now shows.
            cellBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, LocationDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("locationData", location.locationData);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });

            // For example, listNumber 3 and name "Pizza Place" give "3. Pizza Place".
            holder.firstLine.setText(location.listNumber + ". " + location.name);
            // With the cuisine filter on, the matched cuisines appear as white text on a blue
            // pill; otherwise the full cuisine text appears in grey with no background. Both
            // branches set colour and background because a recycled row may carry either style.
            if (FilterSettings.filterCuisines) {
                holder.secondLine.setTextColor(Color.parseColor("#FFFFFF"));
                Drawable myDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_blue, null);
                holder.secondLine.setBackground(myDrawable);
                holder.secondLine.setText(location.matchedCuisines);
            } else {
                holder.secondLine.setTextColor(Color.parseColor("#666666"));
                holder.secondLine.setBackground(null);
                holder.secondLine.setText(location.cuisines);
            }

            // Rounds to one decimal place: 2.46 gives Math.round(24.6) = 25, then 25 / 10.0 = 2.5;
            // a whole value such as 3 still prints as "3.0".
            double distance = Math.round(location.distance * 10) / 10.0;
            // last_line is HTML for the visible third line, message is plain text for the
            // accessibility description; both grow in parallel.
            String last_line = distance + "";
            String message = distance + "";

            // An average meal cost of 0 or less adds no price tier.
            if (location.averageMealCost > 0) {
                last_line += costLabel(location.averageMealCost) + "";
                message += "Average Meal Costs $" + location.averageMealCost + ", ";
            }

            // Any delivery value other than 1 is shown as carryout only; the fee is matched
            // exactly against "Free" and any other fee text is shown as given.
            if (location.delivery == 1) {
                if (location.deliveryFee.equals("Free")) {
                    last_line += "<strong>Free Delivery!</strong>";
                    message += "Free Delivery!, ";
                } else {
                    last_line += "Delivery: " + location.deliveryFee;
                    message += "Delivery: " + location.deliveryFee + ", ";
                }

                // The minimum is rounded to whole dollars, half up: 12.5 shows as "$13".
                if (location.deliveryMinimum > 0) {
                    last_line += "";
                    last_line += "Delivery Min: $" + Math.round(location.deliveryMinimum);
                    message += " Delivery Min: $" + Math.round(location.deliveryMinimum) + ", ";
                }
            } else {
                last_line += "Carryout Only";
                message += "Carryout Only, ";
            }
            // Html.fromHtml turns the strong and span tags from costLabel and the free-delivery
            // text into styled text.
            holder.thirdLine.setText(Html.fromHtml(last_line));
            holder.thirdLine.setContentDescription(message);

            // Each badge is hidden or shown in both branches so a recycled row never keeps a badge
            // from its previous item; rewardFlag is an int that counts only when it equals 1.
            if (location.rewardFlag == 1) {
                FontHelper.applyTypeface(holder.rewardText, tf);
                holder.rewardText.setVisibility(View.VISIBLE);
            } else {
                holder.rewardText.setVisibility(View.GONE);
            }

            if (location.couponFlag) {
                FontHelper.applyTypeface(holder.couponText, tf);
                holder.couponText.setVisibility(View.VISIBLE);
            } else {
                holder.couponText.setVisibility(View.GONE);
            }

            if (location.quickDealFlag) {
                FontHelper.applyTypeface(holder.quickDealText, tf);
                holder.quickDealText.setVisibility(View.VISIBLE);
            } else {
                holder.quickDealText.setVisibility(View.GONE);
            }

            String orderText;

            // orderStatus 0 means ordering is not open now: orderLater 1 gives an orange "Order
            // for later" button, any other value a red "Online menu opens" button. Any non-zero
            // status gives a green order button. Each branch installs a touch listener that
            // restores its own colour on release, so background and listener must change together.
            if (location.orderStatus == 0) {
                if (location.orderLater == 1) {
                    orderText = "Order for later " + location.openTimeText;
                    holder.orderButton.setText(orderText);
                    holder.orderButton.setContentDescription(orderText + " from " + location.name);
                    holder.orderButton.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_orange, null));
                    holder.orderButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_grey, null));
                                    break;
                                case MotionEvent.ACTION_UP:
                                    view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_orange, null));
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_orange, null));
                                    break;
                            }
                            return false;
                        }
                    });
                } else {
                    orderText = "Online menu opens " + location.openTimeText;
                    holder.orderButton.setText(orderText);
                    holder.orderButton.setContentDescription(orderText + " from " + location.name);
                    holder.orderButton.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_red, null));
                    holder.orderButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_grey, null));
                                    break;
                                case MotionEvent.ACTION_UP:
                                    view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_red, null));
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_red, null));
                                    break;
                            }
                            return false;
                        }
                    });
                }
            } else {
                // The green button's text names delivery only when delivery is exactly 1.
                if (location.delivery == 1) {
                    orderText = "Order Carryout or Delivery";
                } else {
                    orderText = "Order Carryout";
                }
                holder.orderButton.setText(orderText);
                holder.orderButton.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_green, null));
                holder.orderButton.setContentDescription(orderText + " from " + location.name);
                holder.orderButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_grey, null));
                                break;
                            case MotionEvent.ACTION_UP:
                                view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_green, null));
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                view.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.rounded_corner_green, null));
                                break;
                        }

                        return false;
                    }
                });
            }

            // Every order status opens the same page: the website with "/#AlbetixApp" appended, in
            // a Custom Tab with a black toolbar, sliding in from the right and out to the right on
            // exit.
            holder.orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(Color.BLACK);
                    builder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
                    builder.setExitAnimations(activity, R.anim.slide_in_left, R.anim.slide_out_right);
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(activity, Uri.parse(location.website + "/#AlbetixApp"));
                }
            });

            // A rating of 0 or less hides both the rating and the review count.
            if (location.rating > 0) {
                // The glyph strings below depend on this icon font being set on the view.
                holder.rating.setTypeface(FontHelper.loadTypeface(activity.getApplicationContext(), "fonts/fontawesome-webfont.ttf"));
                String stars = "";

                // Glyph count is the whole part of the rating capped at five: 4.7 passes the >= 4
                // test and gets four copies, while a rating between 0 and 1 gets a different
                // single glyph.
                if (location.rating >= 5) {
                    stars = "\uf005\uf005\uf005\uf005\uf005";
                } else if (location.rating >= 4) {
                    stars = "\uf005\uf005\uf005\uf005";
                } else if (location.rating >= 3) {
                    stars = "\uf005\uf005\uf005";
                } else if (location.rating >= 2) {
                    stars = "\uf005\uf005";
                } else if (location.rating >= 1) {
                    stars = "\uf005";
                } else {
                    stars = "\uf089";
                }

                // String.valueOf prints the double as is, so 4.7 shows as "4.7" and 5 as "5.0".
                holder.rating.setText(String.valueOf(location.rating) + " " + stars);
                holder.rating.setContentDescription("Google Reviews, " + location.rating + " out of 5 Stars");
                holder.rating.setVisibility(View.VISIBLE);
                // US grouping separators: 1234 reviews display as "1,234 Google reviews"; a count
                // below 1 drops the number and shows only the label.
                String formattedValue = NumberFormat.getNumberInstance(Locale.US).format(location.reviewCount);
                String value = "";

                if (location.reviewCount < 1) {
                    value = "Google reviews";
                } else {
                    value = formattedValue + " Google reviews";
                }

                holder.reviewsCount.setText(value);
                holder.reviewsCount.setVisibility(View.VISIBLE);
            } else {
                holder.rating.setVisibility(View.GONE);
                holder.reviewsCount.setVisibility(View.GONE);
            }

            // The placeholder is set first so a recycled row does not show the previous location's
            // logo while the new one loads.
            holder.image.setImageResource(R.drawable.icon_nobg);

            // loads the location's logo into the row image
            ImageLoader.getInstance().displayImage(location.imageUrl, holder.image);
        }

        return rowView;

    }

    /**
     * Maps an average meal cost to a three-symbol tier, dark symbols for the tier reached and grey
     * for the rest: 8 gives one dark and two grey, 15 gives two dark and one grey, 20 or more
     * gives three dark. The result is appended directly after the distance text.
     */
    private String costLabel(int amount) {
        if (amount < 10) {
            return "<strong><span style='color:#000000;'>$</span></strong> <span style='color:#aaaaaa;'>$ $</span>";
        } else if (amount >= 10 && amount < 20) {
            return "<strong><span style='color:#000000;'>$ $</span></strong> <span style='color:#aaaaaa;'>$</span>";
        } else if (amount >= 20) {
            return "<strong><span style='color:#000000;'>$ $ $</span></strong>";
        } else {
            return "";
        }
    }

    /**
     * Caches a row's child views, stored in the row's tag so a recycled row skips the lookups;
     * background is set only for header rows.
     */
    private static class ViewHolder {
        TextView firstLine;
        TextView secondLine;
        TextView thirdLine;
        TextView rating;
        TextView reviewsCount;
        TextView rewardText;
        TextView couponText;
        TextView quickDealText;
        ImageView image;
        RelativeLayout background;
        Button orderButton;
    }
}
