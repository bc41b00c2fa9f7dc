/*
 * Shows the detail screen for one location. onCreate parses the JSON passed in the "locationData"
 * intent extra into locationInfo, then fills the header, order cell, third line, promo badges,
 * rating, map pin, address, website and favorite switch from it. It then starts DetailsFetchTask
 * on the URL website + "/home/locationInfo". That task downloads JSON off the UI thread, and its
 * onPostExecute turns the JSON into a PortalData stored in details, then calls bindDetails to fill
 * the street address, description, logo, payment icons, phone, outside links and hour lists. The
 * link and hour cells start hidden and appear only when the fetched data has entries for them, and
 * the MapView depends on every activity lifecycle callback being forwarded to it.
 */
package com.albetix.menufyportal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses two data sources in turn: locationInfo, which is ready as soon as onCreate parses the
 * intent extra, and details, which is filled only after the network fetch finishes.
 */
public class LocationDetailsActivity extends Activity {
    /**
     * Set to this in onCreate, and used as the Context inside anonymous listeners, the map
     * callback and the custom tab builder.
     */
    protected Context appContext;
    /**
     * Hands the request URL from loadLocationInfo to DetailsFetchTask, which reads it on its
     * background thread instead of taking it as an execute argument.
     */
    private String currentUrl;
    /**
     * Stays null until onPostExecute has parsed every field of the fetched JSON, so bindDetails
     * does nothing after a failed or malformed fetch.
     */
    private PortalData details;

    /**
     * Every lifecycle override below forwards to this view, and each assumes onCreate has already
     * assigned it.
     */
    private MapView mapView;
    /**
     * Built once from the intent extra by parseLocationInfo, and read by every click, touch and
     * map callback set up in onCreate.
     */
    private LocationItem locationInfo;

    /**
     * pressColor is the pressed background for the white cells, and the other three colors mark
     * the three order states chosen in onCreate, in its touch listener and in the map pin choice.
     */
    private int pressColor = Color.parseColor("#DDDDDD");
    private int openMenuColor = Color.parseColor("#C62828");
    private int orderLaterColor = Color.parseColor("#EF6C00");
    private int carryoutColor = Color.parseColor("#2E7D32");

    /**
     * Loaded once in onCreate; iconTypeface is applied to most icon views, and brandTypeface only
     * to the payment icon row in bindDetails.
     */
    private Typeface iconTypeface;
    private Typeface brandTypeface;

    /**
     * Goes through closeActivity so that pressing back plays the same reverse slide as the back
     * button.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        // The window feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.location_details);
        // Enter transition; closeActivity plays the mirrored pair when the screen closes.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


        // Every view below reads locationInfo, which comes only from the "locationData" string in
        // these extras.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        }
        String locationData = extras.getString("locationData");
        // parseLocationInfo never returns null: a missing or unparsable string gives a
        // LocationItem with default values.
        locationInfo = parseLocationInfo(locationData);

        // Both typefaces are loaded from assets with FontHelper before any view that uses them is
        // styled.
        iconTypeface = FontHelper.loadTypeface(getApplicationContext(),
                "fonts/fontawesome-webfont.ttf");
        brandTypeface = FontHelper.loadTypeface(getApplicationContext(),
                "fonts/Font Awesome 5 Brands-Regular-400.otf");

        Button backBtn = (Button)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        FontHelper.applyTypeface(backBtn, iconTypeface);

        // Share sends plain text through the system chooser, so the user picks the target app.
        Button shareBtn = (Button)findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                // Builds the shared text from the location name, two line breaks, and the website
                // read from "DomainUrl".
                String s = "Order online from " + locationInfo.name + ".\n\n" + locationInfo.website;
                sendIntent.putExtra(Intent.EXTRA_TEXT, s);
                startActivity(Intent.createChooser(sendIntent, "Share using"));
            }
        });
        // Same icon typeface as the back button, so both render as glyphs from that font.
        FontHelper.applyTypeface(shareBtn, iconTypeface);

        // Download and set Logo
        ImageView mainLogo = (ImageView)findViewById(R.id.mainLogo);
        // A bundled drawable shows until the image loader finishes loading imageUrl; bindDetails
        // later loads logoUrl from the fetched data into this same view.
        mainLogo.setImageResource(R.drawable.icon_nobg);
        ImageLoader.getInstance().displayImage(locationInfo.imageUrl, mainLogo);

        // Order Cell
        TextView description = (TextView)findViewById(R.id.order_text);
        // The order cell shows one of three states with its own text, spoken description and
        // background color.
        RelativeLayout orderCell = (RelativeLayout)findViewById(R.id.order_cell);
        View orderIcon = findViewById(R.id.order_icon);
        FontHelper.applyTypeface(orderIcon, iconTypeface);

        // State choice: orderStatus 0 with orderLater 1 uses orderLaterColor, orderStatus 0 with
        // any other orderLater uses openMenuColor, and any nonzero orderStatus uses carryoutColor.
        // For example, Open=0 and OpenAdvanced=1 show "Order for later" followed by openTimeText.
        if (locationInfo.orderStatus == 0) {
            if (locationInfo.orderLater == 1) {
                description.setText("Order for later " + locationInfo.openTimeText);
                description.setContentDescription("Order for later " + locationInfo.openTimeText + " from " + locationInfo.name);
                orderCell.setBackgroundColor(orderLaterColor);
            }
            else {
                description.setText("Online menu opens " + locationInfo.openTimeText);
                description.setContentDescription("Online menu opens " + locationInfo.openTimeText + " from " + locationInfo.name);
                orderCell.setBackgroundColor(openMenuColor);
            }
        }
        else {
            // When ordering is open, the delivery flag only changes the wording; the color stays
            // carryoutColor either way.
            if (locationInfo.delivery == 1) {
                description.setText("Order Carryout or Delivery");
                description.setContentDescription("Order Carryout or Delivery from " + locationInfo.name);
            }
            else {
                description.setText("Order Carryout");
                description.setContentDescription("Order Carryout from " + locationInfo.name);
            }
            orderCell.setBackgroundColor(carryoutColor);
        }

        // Opens the location website with a fixed fragment appended, in a custom tab through
        // openUrl; the website cell below does the same.
        orderCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = locationInfo.website;
                url += "/#AlbetixApp";
                openUrl(url);
            }
        });
        // Darkens the cell while it is pressed and restores its state color on release or cancel.
        orderCell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.DKGRAY);
                        break;

                    case MotionEvent.ACTION_UP:
                        // This selection repeats the one at the top of this block, so both must
                        // change together or the cell will return to the wrong color after a tap.
                        if (locationInfo.orderStatus == 0) {
                            if (locationInfo.orderLater == 1) {
                                v.setBackgroundColor(orderLaterColor);
                            }
                            else {
                                v.setBackgroundColor(openMenuColor);
                            }
                        }
                        else {
                            v.setBackgroundColor(carryoutColor);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL: {
                        if (locationInfo.orderStatus == 0) {
                            if (locationInfo.orderLater == 1) {
                                v.setBackgroundColor(orderLaterColor);
                            }
                            else {
                                v.setBackgroundColor(openMenuColor);
                            }
                        }
                        else {
                            v.setBackgroundColor(carryoutColor);
                        }
                        break;
                    }
                }

                // Returning false leaves the event unconsumed, so the click listener above still
                // fires on release.
                return false;
            }
        });

        // Set labels
        ((TextView) findViewById(R.id.firstLine)).setText(locationInfo.name);
        ((TextView) findViewById(R.id.secondLine)).setText(locationInfo.cuisines);

        // Third line
        TextView thirdLine = (TextView) findViewById(R.id.thirdLine);
        // Rounds to one decimal place; for example, 2.345 becomes 23.45, which Math.round turns
        // into 23, giving 2.3.
        double distance = Math.round(locationInfo.distance * 10) / 10.0;

        // thirdLineText is HTML that is rendered on screen, while thirdLineDescription is the
        // plain spoken text for accessibility; both start with the rounded distance.
        String thirdLineText = distance + "";
        String thirdLineDescription = distance + "";
        // A cost of 0, which is also the default for a missing "AverageItemCost", leaves out both
        // the price tier and the spoken cost.
        if (locationInfo.averageMealCost > 0) {
            thirdLineText += priceTier(locationInfo.averageMealCost) + "";
            thirdLineDescription += "Average Meal Costs $" + locationInfo.averageMealCost + ", ";
        }

        if (locationInfo.delivery == 1) {
            // The comparison is exact and case-sensitive, so only the string "Free" gets the bold
            // free-delivery text; any other fee string is shown as it is.
            if (locationInfo.deliveryFee.equals("Free")) {
                thirdLineText += "<strong>Free Delivery!</strong>";
                thirdLineDescription += "Free Delivery!, ";
            }
            else {
                thirdLineText += "Delivery: " + locationInfo.deliveryFee;
                thirdLineDescription += "Delivery: " + locationInfo.deliveryFee + ", ";
            }


            // Shown only when there is a minimum; Math.round rounds halves up, so 12.5 shows as
            // $13.
            if (locationInfo.deliveryMinimum > 0) {
                thirdLineText += "";
                thirdLineText += "Delivery Min: $" + Math.round(locationInfo.deliveryMinimum);
                thirdLineDescription += "Delivery Min: $" + Math.round(locationInfo.deliveryMinimum) + ", ";
            }
        }
        else {
            // Any delivery value other than 1, including the default 0, shows carryout only and
            // skips the fee and minimum.
            thirdLineText += "Carryout Only";
            thirdLineDescription += "Carryout Only, ";
        }

        // Html.fromHtml turns the strong and span markup from priceTier and the free-delivery text
        // into styled text.
        thirdLine.setText(Html.fromHtml(thirdLineText));
        thirdLine.setContentDescription(thirdLineDescription);

        // Handle promo cell
        LinearLayout promoCell = (LinearLayout)findViewById(R.id.promo_container);
        // The promo row shows if any one of the three flags is set, and each badge below is shown
        // or hidden on its own.
        if (locationInfo.rewardFlag == 1 || locationInfo.couponFlag || locationInfo.quickDealFlag) {
            promoCell.setVisibility(View.VISIBLE);
        }
        else {
            promoCell.setVisibility(View.GONE);
        }

        // Order Reward
        TextView reward_text = (TextView)findViewById(R.id.reward_text_view);
        if (locationInfo.rewardFlag == 1) {
            FontHelper.applyTypeface(reward_text, iconTypeface);
            reward_text.setVisibility(View.VISIBLE);
        }
        else {
            reward_text.setVisibility(View.GONE);
        }

        // Coupon
        TextView coupon_text = (TextView)findViewById(R.id.coupon_text_view);
        if (locationInfo.couponFlag) {
            FontHelper.applyTypeface(coupon_text, iconTypeface);
            coupon_text.setVisibility(View.VISIBLE);
        }
        else {
            coupon_text.setVisibility(View.GONE);
        }

        // Quick Deals
        TextView quick_deal_text = (TextView)findViewById(R.id.quick_deal_text_view);
        if (locationInfo.quickDealFlag) {
            FontHelper.applyTypeface(quick_deal_text, iconTypeface);
            quick_deal_text.setVisibility(View.VISIBLE);
        }
        else {
            quick_deal_text.setVisibility(View.GONE);
        }

        // The rating row and the review count are shown or hidden together.
        TextView starRating = (TextView)findViewById(R.id.rating);
        TextView reviews = (TextView)findViewById(R.id.reviewsCount);
        // A rating of 0, the default when "GoogleReviewsRating" is null or missing, hides both
        // views.
        if (locationInfo.rating > 0) {
            // This typeface is loaded again here instead of reusing iconTypeface; it comes from
            // the same font file.
            starRating.setTypeface(FontHelper.loadTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf"));
            String starText;
            // The ladder compares the rating with each whole number from 1 to 5: a whole value
            // gets that many copies of one glyph, and a value in between adds a second glyph after
            // them. For example, 3.5 fails every branch up to "< 4" and gets three copies plus the
            // second glyph; 5 or more gets five copies.
            if (locationInfo.rating < 1) {
                starText = "\uf089";
            } else if (locationInfo.rating == 1) {
                starText = "\uf005";
            } else if (locationInfo.rating < 2) {
                starText = "\uf005\uf089";
            } else if (locationInfo.rating == 2) {
                starText = "\uf005\uf005";
            } else if (locationInfo.rating < 3) {
                starText = "\uf005\uf005\uf089";
            } else if (locationInfo.rating == 3) {
                starText = "\uf005\uf005\uf005";
            } else if (locationInfo.rating < 4) {
                starText = "\uf005\uf005\uf005\uf089";
            } else if (locationInfo.rating == 4) {
                starText = "\uf005\uf005\uf005\uf005";
            } else if (locationInfo.rating < 5) {
                starText = "\uf005\uf005\uf005\uf005\uf089";
            } else {
                starText = "\uf005\uf005\uf005\uf005\uf005";
            }
            // The number is shown before the glyphs; for example, a rating of 4.2 shows "4.2"
            // followed by a space and the glyph string.
            starRating.setText(String.valueOf(locationInfo.rating) + " " + starText);
            starRating.setContentDescription("Google Reviews, " + locationInfo.rating + " out of 5 Stars");
            starRating.setVisibility(View.VISIBLE);

            // Locale.US grouping gives a fixed comma separator whatever the device locale; for
            // example, 1234 becomes "1,234".
            String reviewsCount = NumberFormat.getNumberInstance(Locale.US).format(locationInfo.reviewCount);
            // A count below 1 shows the label without a number instead of "0 Google reviews".
            if (locationInfo.reviewCount < 1) {
                reviews.setText("Google reviews");
            }
            else {
                reviews.setText(reviewsCount + " Google reviews");
            }
            reviews.setVisibility(View.VISIBLE);
        }
        else {
            starRating.setVisibility(View.GONE);
            reviews.setVisibility(View.GONE);
        }

        mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs onCreate with the saved state before getMapAsync, and the lifecycle
        // overrides below must keep forwarding the later callbacks.
        mapView.onCreate(savedInstanceState);
        // The callback runs once the map is ready, after onCreate has returned, and reads
        // locationInfo, which is already set by then.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng pinLoc = new LatLng(locationInfo.latitude, locationInfo.longitude);

                // The pin drawable follows the same three-way state choice as the order cell.
                int image;
                if (locationInfo.orderStatus == 0) {
                    if (locationInfo.orderLater == 1) {
                        image = R.drawable.pin_orange;
                    } else {
                        image = R.drawable.pin_red;
                    }
                } else {
                    image = R.drawable.pin;
                }

                // scaledDensity includes the user's font scale, so the pin grows with the text
                // size setting as well as with screen density.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float density = metrics.scaledDensity;

                Matrix matrix = new Matrix();
                matrix.postScale(density, density);
                // The drawable is first scaled to a fixed 40 by 40 pixel bitmap, so the pin size
                // does not depend on the size of the drawable resource.
                Bitmap sourceBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(sourceBitmap);
                Bitmap source = BitmapFactory.decodeResource(getResources(), image);
                Bitmap resizedBmp = Bitmap.createScaledBitmap(source, 40, 40, true);
                canvas.drawBitmap(resizedBmp, 0, 0, null);

                // The matrix then scales that 40 by 40 bitmap by density; for example, a
                // scaledDensity of 3 gives a 120 by 120 pixel marker icon.
                Bitmap iconBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, 40, 40, matrix, true);

                // Pin
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(pinLoc);
                markerOptions.title(locationInfo.name);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
                googleMap.addMarker(markerOptions);

                // Centers the camera on the pin at street-level zoom 15.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(pinLoc, 15);
                googleMap.moveCamera(cameraUpdate);
                googleMap.animateCamera(cameraUpdate);


                // All gestures and controls are off, so the map acts as a fixed preview; taps go
                // to the listeners below.
                UiSettings settings = googleMap.getUiSettings();
                settings.setZoomControlsEnabled(false);
                settings.setCompassEnabled(false);
                settings.setMyLocationButtonEnabled(false);
                settings.setScrollGesturesEnabled(false);
                settings.setZoomGesturesEnabled(false);
                settings.setRotateGesturesEnabled(false);


                // setMyLocationEnabled throws a SecurityException without a location permission,
                // so the blue dot is enabled only when fine or coarse location has been granted.
                if (ContextCompat.checkSelfPermission(appContext.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(appContext.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    googleMap.setMyLocationEnabled(true);
                }

                googleMap.setBuildingsEnabled(true);
                googleMap.setIndoorEnabled(true);
                googleMap.setTrafficEnabled(false);

                // If the raw style resource fails to load or parse, the error is only printed and
                // the map keeps its default style.
                try {
                    MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(appContext.getApplicationContext(), R.raw.map_style);
                    googleMap.setMapStyle(mapStyleOptions);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Any tap on the preview opens directions, as the address row does.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        openDirections();
                    }
                });
                // Returning false lets the map also run its default marker behavior after
                // openDirections starts.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        openDirections();
                        return false;
                    }
                });

            }
        });

        // Shows the short address from the intent data first; bindDetails later replaces it with
        // the full street, city, state and zip code.
        TextView address = (TextView) findViewById(R.id.addressBtn);
        address.setText(locationInfo.address);
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDirections();
            }
        });
        // Same press feedback as the other white cells; returning false keeps the click listener
        // working.
        address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(pressColor);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.WHITE);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(Color.WHITE);
                        break;
                }
                return false;
            }
        });


        // The call and website rows use icon glyphs, so the icon typeface is applied before they
        // are shown.
        FontHelper.applyTypeface(findViewById(R.id.call_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_1), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.site_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_2), iconTypeface);

        // Opens the same website URL with the same fragment as the order cell.
        RelativeLayout website_cell = (RelativeLayout)findViewById(R.id.website_cell);
        website_cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = locationInfo.website;
                url += "/#AlbetixApp";
                openUrl(url);
            }
        });
        website_cell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(pressColor);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.WHITE);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(Color.WHITE);
                        break;
                }

                return false;
            }
        });


        ((TextView)findViewById(R.id.site_text)).setText(locationInfo.website);


        ((RelativeLayout)findViewById(R.id.facebook_cell)).setVisibility(View.GONE);
        // Every outside-link cell is hidden here and only bindLink in bindDetails makes one
        // visible; its icons are styled now so they are ready if it appears.
        FontHelper.applyTypeface(findViewById(R.id.facebook_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_3), iconTypeface);

        ((RelativeLayout)findViewById(R.id.google_cell)).setVisibility(View.GONE);
        FontHelper.applyTypeface(findViewById(R.id.google_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_4), iconTypeface);

        ((RelativeLayout)findViewById(R.id.instagram_cell)).setVisibility(View.GONE);
        FontHelper.applyTypeface(findViewById(R.id.instagram_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_5), iconTypeface);

        ((RelativeLayout)findViewById(R.id.pintrest_cell)).setVisibility(View.GONE);
        FontHelper.applyTypeface(findViewById(R.id.pintrest_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_6), iconTypeface);

        ((RelativeLayout)findViewById(R.id.snapchat_cell)).setVisibility(View.GONE);
        FontHelper.applyTypeface(findViewById(R.id.snapchat_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_7), iconTypeface);

        ((RelativeLayout)findViewById(R.id.tripadvisor_cell)).setVisibility(View.GONE);
        FontHelper.applyTypeface(findViewById(R.id.tripadvisor_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_8), iconTypeface);

        ((RelativeLayout)findViewById(R.id.tumblr_cell)).setVisibility(View.GONE);
        FontHelper.applyTypeface(findViewById(R.id.tumblr_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_9), iconTypeface);

        ((RelativeLayout)findViewById(R.id.twitter_cell)).setVisibility(View.GONE);
        FontHelper.applyTypeface(findViewById(R.id.twitter_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_10), iconTypeface);

        ((RelativeLayout)findViewById(R.id.yelp_cell)).setVisibility(View.GONE);
        FontHelper.applyTypeface(findViewById(R.id.yelp_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_11), iconTypeface);

        ((RelativeLayout)findViewById(R.id.youtube_cell)).setVisibility(View.GONE);
        FontHelper.applyTypeface(findViewById(R.id.youtube_text_icon), iconTypeface);
        FontHelper.applyTypeface(findViewById(R.id.cell_arrow_12), iconTypeface);

        ((RelativeLayout)findViewById(R.id.buisness_hours)).setVisibility(View.GONE);
        ((RelativeLayout)findViewById(R.id.delivery_hours)).setVisibility(View.GONE);
        ((RelativeLayout)findViewById(R.id.carryout_hours)).setVisibility(View.GONE);


        // Starts the background fetch; bindDetails fills the remaining fields and cells when it
        // completes.
        String url = locationInfo.website + "/home/locationInfo";
        loadLocationInfo(url);

        //Favorites are stored in SharedPreferences, keyed by the location's domain,
        //and updated when the favorite switch is toggled.
        //Changes are saved with apply().
        SharedPreferences settingsIO = getSharedPreferences("AlbetixPrefsFile", MODE_PRIVATE);
        // A single editor is created here and reused by every toggle, and each toggle writes the
        // domain key and applies it.
        final SharedPreferences.Editor editor = settingsIO.edit();
        Switch switchFav = (Switch)findViewById(R.id.switch_fav);
        // A domain never saved before reads as not favorited.
        boolean favedBefore = settingsIO.getBoolean(locationInfo.domain, false);
        // setChecked runs before the listener is attached, so restoring the saved value does not
        // write it back.
        switchFav.setChecked(favedBefore);
        switchFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    editor.putBoolean(locationInfo.domain, true); //Putting key/value in editor obj. for toggled fav. switch.
                } else {
                    editor.putBoolean(locationInfo.domain, false); //Putting key/value in editor obj. for toggled fav. switch.
                }
                editor.apply();  //Save the editor's changes to the preferences.
            }
        });
    }

    /**
     * Each lifecycle override forwards to mapView after the superclass call, as MapView requires
     * for the hosting activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * Opens a URL in a custom tab with a black toolbar, using the same slide animations as this
     * activity's own open and close.
     */
    private void openUrl(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(Color.BLACK);

        // The start pair matches the enter transition in onCreate, and the exit pair matches
        // closeActivity.
        builder.setStartAnimations(appContext, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(appContext, R.anim.slide_in_left, R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(appContext, Uri.parse(url));
    }

    /**
     * Copies the fields this screen uses from the intent JSON into a new LocationItem.
     */
    private LocationItem parseLocationInfo(String locationData) {
        // Every field not set below keeps the value LocationItem(0) gives it.
        LocationItem result = new LocationItem(0);

        // A null string skips parsing and returns the default item.
        if (locationData != null) {
            JSONObject object = null;
            try {
                object = new JSONObject(locationData);

                // isNull is true both for a JSON null and for a missing key, so either gives the
                // default "" or 0 instead of throwing.
                result.name = object.isNull("Name") ? "" : object.getString("Name");
                result.domain = object.isNull("Domain") ? "" : object.getString("Domain");
                result.website = object.isNull("DomainUrl") ? "" : object.getString("DomainUrl");
                result.address = object.isNull("Address") ? "" : object.getString("Address");
                result.carryout = object.isNull("Carryout") ? 0 : object.getInt("Carryout");
                result.delivery = object.isNull("Delivery") ? 0 : object.getInt("Delivery");
                result.cuisines = object.isNull("Cuisines") ? "" : object.getString("Cuisines");
                result.cuisineList = Arrays.asList(result.cuisines.split(""));
                result.deliveryFee = object.isNull("DeliveryFee") ? "" : object.getString("DeliveryFee");
                result.deliveryMinimum = object.isNull("DeliveryMinimum") ? 0.0 : object.getDouble("DeliveryMinimum");
                result.distance = object.isNull("Distance") ? 0.0 : object.getDouble("Distance");
                result.imageUrl = object.isNull("LogoUrl") ? "" : object.getString("LogoUrl");
                // orderStatus comes from "Open" and orderLater from "OpenAdvanced"; together they
                // select the three order states in onCreate.
                result.orderStatus = object.isNull("Open") ? 0 : object.getInt("Open");
                result.orderLater = object.isNull("OpenAdvanced") ? 0 : object.getInt("OpenAdvanced");
                result.latitude = object.isNull("Lat") ? 0.0 : object.getDouble("Lat");
                result.longitude = object.isNull("Lon") ? 0.0 : object.getDouble("Lon");
                result.openTimeText = object.isNull("NextOpen") ? "" : object.getString("NextOpen");
                result.withinDelivery = object.isNull("WithinDelivery") ? 0 : object.getInt("WithinDelivery");
                result.rewardFlag = object.isNull("Rewards") ? 0 : object.getInt("Rewards");

                if (!object.isNull("Rating")) {
                    object.getInt("Rating");
                }

                if (!object.isNull("TotalVotes")) {
                    object.getInt("TotalVotes");
                }

                result.averageMealCost = object.isNull("AverageItemCost") ? 0 : object.getInt("AverageItemCost");
                // A null or missing rating stays 0.0, which onCreate treats as having no rating.
                result.rating = object.isNull("GoogleReviewsRating") ? 0.0 : object.getDouble("GoogleReviewsRating");
                result.reviewCount = object.isNull("GoogleReviewsCount") ? 0 : object.getInt("GoogleReviewsCount");
                // Missing or null keys give false; getBoolean also accepts the strings "true" and
                // "false".
                result.couponFlag = !object.isNull("Coupons") && object.getBoolean("Coupons");
                result.quickDealFlag = !object.isNull("QuickDeals") && object.getBoolean("QuickDeals");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Opens a directions URL for the stored coordinates with ACTION_VIEW, so the maps app or a
     * browser handles it.
     */
    private void openDirections() {
        String result = "";
        try {
            // The name is URL-encoded as UTF-8 so that spaces and ampersands cannot break the
            // query string.
            result = "https://www.google.com/maps/dir/?api=1&query=" + locationInfo.latitude + "," + locationInfo.longitude + "&" + "destination=" + URLEncoder.encode(locationInfo.name, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(result));
        startActivity(intent);
    }

    /**
     * Opens the dialer with the number filled in; ACTION_DIAL does not place the call and needs no
     * call permission.
     */
    private void dialPhone(String phone) {
        // Keeps only digits and plus signs; for example, "+1 (555) 123-4567" becomes
        // "+15551234567".
        String result = phone.replaceAll("[^0-9+]", "");
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + result));
        // The resolveActivity check means a device with no dialer does nothing instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * The URL must be stored in currentUrl before execute, because doInBackground reads the field,
     * not an argument.
     */
    private void loadLocationInfo(String URL) {
        currentUrl = URL;
        (new DetailsFetchTask()).execute();
    }

    /**
     * overridePendingTransition runs right after finish so the close plays the reverse of the
     * opening slide.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Fills the views that depend on the fetched details; onPostExecute calls it once, on the UI
     * thread.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindDetails() {
        // The whole method is inside this guard, so a failed fetch leaves the screen as onCreate
        // set it up.
        if (details != null) {
            ((Button) findViewById(R.id.addressBtn))
                    .setText(details.address + " " + details.city + ", " + details.state + " " + details.zipCode);

            TextView description = (TextView) findViewById(R.id.description);
            // An empty or missing description falls back to the cuisines string from the intent
            // data.
            if (details.description != null && !details.description.equals("")) {
                description.setText(details.description);
            }
            else {
                description.setText(locationInfo.cuisines);
            }

            ImageView mainLogo = (ImageView) findViewById(R.id.mainLogo);
            // Replaces the logo with logoUrl and fades it in only once the image has loaded.
            ImageLoader.getInstance()
                    .displayImage(details.logoUrl, mainLogo, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
                            view.startAnimation(anim);
                        }
        });

        // Payment options
        TextView paymentIcons = (TextView)findViewById(R.id.paymentTypes);
        // iconString holds the glyphs shown with brandTypeface, and desc builds the spoken list of
        // accepted payments.
        StringBuilder iconString = new StringBuilder();
        StringBuilder desc = new StringBuilder("Payment types Accepted here are ");
        // Each entry is read through toString, so numbers and numeric strings both parse.
        for (int index = 0; index < details.paymentTypes.length(); index++) {
            int type = -1;
            try {
                // A JSONException leaves type at -1, which matches no branch, so that entry adds
                // nothing.
                type = Integer.parseInt(details.paymentTypes.get(index).toString());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            // Type 0 adds four card icons, types 2 to 5 add one icon each after a space, types 1
            // and 6 add only spoken text, and unknown values add nothing. For example, [0, 3]
            // gives four card glyphs, a space and one more glyph.
            if (type == 0) {
                iconString.append(getResources().getString(R.string.fa_visa));
                iconString.append(" ");
                iconString.append(getResources().getString(R.string.fa_mastercard));
                iconString.append(" ");
                iconString.append(getResources().getString(R.string.fa_discover));
                iconString.append(" ");
                iconString.append(getResources().getString(R.string.fa_amex));
                desc.append("Visa, Mastercard, Discover, American Express, ");
            }
            else if (type == 1) {
                desc.append("Cash, ");
            }
            else if (type == 2) {
                iconString.append(" ");
                iconString.append(getResources().getString(R.string.fa_bitcoin));
                desc.append("Bitcoin and Bitcoin Cash, ");
            }
            else if (type == 3) {
                iconString.append(" ");
                iconString.append(getResources().getString(R.string.fa_paypal));
                desc.append("Paypal, ");
            }
            else if (type == 4) {
                iconString.append(" ");
                iconString.append(getResources().getString(R.string.fa_apple));
                desc.append("ApplePay, ");
            }
            else if (type == 5) {
                iconString.append(" ");
                iconString.append(getResources().getString(R.string.fa_google));
                desc.append("Google Pay, ");
            }
            else if (type == 6) {
                desc.append("Venmo, ");
            }


        }


        // The desc builder keeps its trailing ", " and is set as the spoken description.
        paymentIcons.setText(iconString.toString());
        paymentIcons.setContentDescription(desc);
        // Payment glyphs come from the brand font, not the icon font used elsewhere.
        FontHelper.applyTypeface(paymentIcons, brandTypeface);

            ((TextView) findViewById(R.id.call_text))
                    .setText(details.phone);

            // The call row dials details.phone through dialPhone, with the same press feedback as
            // the other white cells.
            RelativeLayout call_cell = (RelativeLayout)findViewById(R.id.call_cell);
            call_cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialPhone(details.phone);
                }
            });
            call_cell.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(pressColor);
                            break;

                        case MotionEvent.ACTION_UP:
                            v.setBackgroundColor(Color.WHITE);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            v.setBackgroundColor(Color.WHITE);
                            break;
                    }

                    return false;
                }
            });


            // Other links
        if (details.items.length() > 0) {
            // Outside links go through bindLink, which shows the matching hidden cell and sets its
            // URL.
            for (int index = 0; index < details.items.length(); index++) {
                try {
                    JSONObject item = details.items.getJSONObject(index);
                    // An item without an integer "LinkType" or "Url" throws, and only that item is
                    // skipped.
                    int linkType = item.getInt("LinkType");
                    // Each pair of link type values maps to one cell; 19, 20 and values above 22
                    // match nothing. A later item that maps to the same cell replaces the earlier
                    // URL and listener.
                    if (linkType == 1 || linkType == 5) {
                        bindLink(findViewById(R.id.facebook_cell), (TextView)findViewById(R.id.facebook_text), item.getString("Url"));
                    }
                    else if (linkType == 2 || linkType == 6) {
                        bindLink(findViewById(R.id.twitter_cell), (TextView)findViewById(R.id.twitter_text), item.getString("Url"));
                    }
                    else if (linkType == 3 || linkType == 7) {
                        bindLink(findViewById(R.id.pintrest_cell), (TextView)findViewById(R.id.pintrest_text), item.getString("Url"));
                    }
                    else if (linkType == 4 || linkType == 8) {
                        bindLink(findViewById(R.id.yelp_cell), (TextView)findViewById(R.id.yelp_text), item.getString("Url"));
                    }
                    else if (linkType == 9 || linkType == 10) {
                        bindLink(findViewById(R.id.google_cell), (TextView)findViewById(R.id.google_text), item.getString("Url"));
                    }
                    else if (linkType == 11 || linkType == 12) {
                        bindLink(findViewById(R.id.youtube_cell), (TextView)findViewById(R.id.youtube_text), item.getString("Url"));
                    }
                    else if (linkType == 13 || linkType == 14) {
                        bindLink(findViewById(R.id.instagram_cell), (TextView)findViewById(R.id.instagram_text), item.getString("Url"));
                    }
                    else if (linkType == 15 || linkType == 16) {
                        bindLink(findViewById(R.id.snapchat_cell), (TextView)findViewById(R.id.snapchat_text), item.getString("Url"));
                    }
                    else if (linkType == 17 || linkType == 18) {
                        bindLink(findViewById(R.id.tumblr_cell), (TextView)findViewById(R.id.tumblr_text), item.getString("Url"));
                    }
                    else if (linkType == 21 || linkType == 22) {
                        bindLink(findViewById(R.id.tripadvisor_cell), (TextView)findViewById(R.id.tripadvisor_text), item.getString("Url"));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        // Each list shows its cell only if it has entries, and otherwise stays hidden as onCreate
        // set it.
        addHours(findViewById(R.id.buisness_hours), details.businessHours);
        addHours(findViewById(R.id.delivery_hours), details.deliveryHours);
        addHours(findViewById(R.id.carryout_hours), details.carryoutHours);
        }
    }

    /**
     * Adds one header row per entry and one row per hour string under it, stacked by top margin
     * inside the cell.
     */
    private void addHours(RelativeLayout cell, JSONArray entries) {
        // An empty array returns before the cell is made visible.
        if (entries.length() == 0) {
            return;
        }

        cell.setVisibility(View.VISIBLE);
        // Margins are given in dp and multiplied by density to get pixels.
        float scale = getResources().getDisplayMetrics().density;

        // entryCount counts every row added so far, headers and hour lines alike, and sets each
        // row's vertical position.
        int entryCount = 0;
        for (int index = 0; index < entries.length(); index++) {
            try {
                JSONObject jObj = entries.getJSONObject(index);

                TextView header = new TextView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The top margin is 30 dp plus 20 dp per earlier row; for example, with a density
                // of 2 the first header sits at 60 px and the first hour line below it at 100 px.
                int pad_top = (int) ((30 + (20 * entryCount)) * scale);
                params.setMargins((int) (10 * scale), pad_top, 0, 0);
                header.setLayoutParams(params);
                header.setText(jObj.getString("Header"));
                header.setTextColor(Color.BLACK);
                header.setTextSize(17);
                cell.addView(header);
                entryCount++;


                JSONArray hours = jObj.getJSONArray("Hours");
                for (int index2 = 0; index2 < hours.length(); index2++) {
                    TextView time = new TextView(this);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    pad_top = (int) ((30 + (20 * entryCount)) * scale);
                    // Hour lines are indented 20 dp, against 10 dp for headers, so they appear
                    // nested under their header.
                    params2.setMargins((int) (20 * scale), pad_top, 0, 0);
                    time.setLayoutParams(params2);
                    time.setText(hours.getString(index2));
                    time.setTextColor(Color.GRAY);
                    time.setTextSize(17);
                    cell.addView(time);
                    entryCount++;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a hidden link cell, sets the URL as its label, opens the URL in a custom tab on tap,
     * and adds the same press feedback as the other white cells.
     */
    private void bindLink(View cell, TextView label, final String url) {
        cell.setVisibility(View.VISIBLE);
        label.setText(url);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(url);
            }
        });
        cell.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(pressColor);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.WHITE);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(Color.WHITE);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Returns HTML with dark dollar signs for the tier and gray ones for the rest; for example, 15
     * falls in the 10 to 19 band and gives two dark signs and one gray one.
     */
    private String priceTier(int mealCost) {
        String string = "";
        if (mealCost < 10) {
            string = "<strong><span style='color:#000000;'>$</span></strong> <span style='color:#aaaaaa;'>$ $</span>";
        }
        else if (mealCost >= 10 && mealCost < 20) {
            string = "<strong><span style='color:#000000;'>$ $</span></strong> <span style='color:#aaaaaa;'>$</span>";
        }
        else if (mealCost >= 20) {
            string = "<strong><span style='color:#000000;'>$ $ $</span></strong>";
        }

        return string;
    }




    /**
     * Downloads the details JSON; doInBackground runs off the UI thread and onPostExecute runs on
     * it.
     */
    private class DetailsFetchTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject jsonObject = null;
            HttpsURLConnection conn = null;

            try {
                // The cast means the URL must use https; any other scheme throws here and ends
                // with a null result.
                URL url = new URL(currentUrl);
                conn = (HttpsURLConnection) url.openConnection();
                try {
                    // On API level 19 and lower, TlsSocketFactory is installed as the socket
                    // factory; if that fails the error is logged and the request goes on with the
                    // default factory.
                    final int buildVersion = Build.VERSION.SDK_INT;
                    if (buildVersion <= Build.VERSION_CODES.KITKAT) {
                        conn.setSSLSocketFactory(new TlsSocketFactory());
                    }
                }
                catch (Exception e) {
                    Log.e("Albetix", Log.getStackTraceString(e));
                }

                // A server that does not answer within these limits makes the read fail, which
                // ends with a null result.
                conn.setReadTimeout(10000); //milliseconds
                conn.setConnectTimeout(15000); //milliseconds
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                // readLine drops the line breaks, which does not change how the JSON parses.
                StringBuffer jsonBuffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonBuffer.append(line);
                }

                reader.close();
                try {
                    // A body that is not a JSON object is logged here and the result stays null.
                    jsonObject = new JSONObject(jsonBuffer.toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            catch(Exception e) {
                // Network failures leave the result null
            }
            finally {
                // release the connection and its streams on every path
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Parse top level info
            if (result != null) {
                try {
                    PortalData data = new PortalData();
                    // "Location" is required; if it is missing, the JSONException leaves details
                    // null.
                    JSONObject location = result.getJSONObject("Location");
                    data.description = location.isNull("Description") ? "" : location.getString("Description");
                    data.logoUrl = location.isNull("LogoImageSrc") ? "" : location.getString("LogoImageSrc");
                    data.address = location.isNull("Address1") ? "" : location.getString("Address1");
                    data.city = location.isNull("City") ? "" : location.getString("City");
                    data.state = location.isNull("State") ? "" : location.getString("State");
                    data.zipCode = location.isNull("ZipCode") ? "" : location.getString("ZipCode");
                    data.phone = location.isNull("Phone") ? "" : location.getString("Phone");

                    // Payment types, hours and outside links
                    data.paymentTypes = location.isNull("AcceptedPaymentTypes") ? new JSONArray() : location.getJSONArray("AcceptedPaymentTypes");
                    // The hour lists and outside links sit at the top level of the response, not
                    // inside "Location", and each missing one becomes an empty array.
                    data.businessHours = result.isNull("BusinessHours") ? new JSONArray() : result.getJSONArray("BusinessHours");
                    data.carryoutHours = result.isNull("CarryoutHours") ? new JSONArray() : result.getJSONArray("CarryoutHours");
                    data.deliveryHours = result.isNull("DeliveryHours") ? new JSONArray() : result.getJSONArray("DeliveryHours");
                    data.items = result.isNull("OutsideLinks") ? new JSONArray() : result.getJSONArray("OutsideLinks");

                    // details is assigned only after every field has parsed, so bindDetails never
                    // sees a half-filled object.
                    details = data;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Called even when parsing failed, which is harmless because bindDetails returns early
            // when details is null.
            bindDetails();
        }
    }
}
