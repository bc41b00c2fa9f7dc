/*
 * Plain data holder for one entry in the location list; LocationListAdapter reads these fields to
 * fill a row, and viewType, fixed at construction, selects the section-header layout (1) or the
 * location card layout.
 */
package com.albetix.menufyportal;

import java.util.ArrayList;
import java.util.List;

class LocationItem {
    /**
     * Final, so a row's layout kind cannot change after creation; the adapter returns it directly
     * as the list view type.
     */
    final int viewType;
    int listNumber;
    String name;
    double rating;
    String domain;
    String cuisines;
    double distance;
    String imageUrl;
    int reviewCount;
    String deliveryFee;
    boolean couponFlag;
    boolean quickDealFlag;
    int rewardFlag;
    String address;
    int orderLater;
    String openTimeText;
    double deliveryMinimum;
    String website;
    List<String> cuisineList = new ArrayList<>();
    int averageMealCost;
    double longitude;
    double latitude;
    String locationData;
    int orderStatus;
    int carryout;
    String matchedCuisines = "";
    int delivery;
    int withinDelivery;

    LocationItem(int type) {
        this.viewType = type;
    }
}
