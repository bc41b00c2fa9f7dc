package com.albetix.menufyportal;

import java.util.ArrayList;
import java.util.List;

class Location2 {
    final int viewType;
    int position;
    String name;
    double rating;
    String subtitle;
    String statusText;
    double score;
    String imageUrl;
    int reviewCount;
    String deliveryFee;
    boolean couponFlag;
    boolean quickDealFlag;
    int rewardFlag;
    String phone;
    int orderLater;
    String openTimeText;
    double deliveryMinimum;
    String website;
    List<String> tags = new ArrayList<>();
    int averageMealCost;
    double longitude;
    double latitude;
    String locationData;
    int orderStatus;
    int sortOrder;
    String deliveryStatus = "";
    int deliveryType;
    int deliveryRadius;

    Location2(int type) {
        this.viewType = type;
    }
}
