package com.albetix.menufyportal;

import java.util.ArrayList;

/**
 * Filter state kept in statics and shared by every screen. Tests put each field back to its
 * default before each run.
 */
class FilterSettings {
    static String listTitle = "";

    static boolean favorites;
    static boolean openNow;
    static boolean hideOutOfRange;
    static boolean freeDelivery;
    static boolean reward;
    static boolean coupon;
    static boolean quickDeal;
    // true when any cuisine row is checked
    static boolean filterCuisines;

    // all filter rows; cuisine rows start at index 10
    static ArrayList<RowItem> savedItems = new ArrayList<>();
}
