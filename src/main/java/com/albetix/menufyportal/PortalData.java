/*
 * Plain holder for one portal's profile: address and contact strings, a description, a logo URL,
 * and JSON arrays for hours, payment types and items.
 */
package com.albetix.menufyportal;

import org.json.JSONArray;

class PortalData {
    String logoUrl;
    JSONArray carryoutHours;
    String address;
    String zipCode;
    String city;
    String state;
    JSONArray items;
    JSONArray deliveryHours;
    String phone;
    JSONArray paymentTypes;
    JSONArray businessHours;
    String description;
}
