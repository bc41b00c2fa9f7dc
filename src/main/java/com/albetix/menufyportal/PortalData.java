package com.albetix.menufyportal;

import org.json.JSONArray;

class PortalData {
    String name;
    JSONArray hours;
    String address;
    String zip_code;
    String city;
    String email;
    JSONArray items;
    JSONArray categories;
    String website;
    JSONArray reviews;
    JSONArray menus;
    String store_id;
}
