package com.albetix.menufyportal;

import org.json.JSONArray;

class PortalData {
    String storeName;
    JSONArray hours;
    String address;
    String zipCode;
    String city;
    String email;
    JSONArray items;
    JSONArray categories;
    String website;
    JSONArray reviews;
    JSONArray menus;
    String storeId;
}
