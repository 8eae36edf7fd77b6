/*
 * Holds one offer read from server JSON. Only id, title and points are required; each other field
 * falls back when absent: strings to null, numbers to 0, stock to -1, validity to whatever
 * Day.parse gives for null. The image, condition and feature lists come from Request.strings.
 * Being Serializable, it needs Day and those lists to be serializable too, or serializing an offer
 * fails.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * An offer bought with points; a list row carries only the id, title, image, points and prices.
 */
public final class Offer implements Serializable {

    private final int id;
    private final String title;
    private final String image;
    private final int points;
    private final int discount;
    private final double lastPrice;
    private final double newPrice;
    private final double price;
    private final String description;
    private final List<String> images;
    private final List<String> conditions;
    private final List<String> features;
    private final int boughtCount;
    private final int stock;
    private final String url;
    private final String urlContext;
    private final String secondaryUrl;
    private final String secondaryUrlContext;
    private final Day validity;

    Offer(JSONObject json) throws JSONException {
        id = json.getInt("id");
        title = json.getString("title");
        image = json.optString("image", null);
        points = json.getInt("points");
        // optInt without a default gives 0 when discount is missing or not a number.
        discount = json.optInt("discount");
        lastPrice = json.optDouble("last_price", 0);
        newPrice = json.optDouble("new_price", 0);
        price = json.optDouble("price", 0);
        description = json.optString("description", null);
        images = Request.strings(json, "images");
        conditions = Request.strings(json, "conditions");
        features = Request.strings(json, "features");
        boughtCount = json.optInt("bought");
        // A missing stock becomes -1, which getStock's rule reads as no limit.
        stock = json.optInt("stock", -1);
        url = json.optString("url", null);
        urlContext = json.optString("url_context", null);
        secondaryUrl = json.optString("secondary_url", null);
        secondaryUrlContext = json.optString("secondary_url_context", null);
        // An absent valid key passes null to Day.parse.
        validity = Day.parse(json.optString("valid", null));
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getPoints() {
        return points;
    }

    /** The discount, in percent. */
    public int getDiscount() {
        return discount;
    }

    /** The price before the discount. */
    public double getLastPrice() {
        return lastPrice;
    }

    /** The price after the discount. */
    public double getNewPrice() {
        return newPrice;
    }

    public double getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String[] getImages() {
        // Builds a new array on each call, so changing it leaves the offer's list untouched.
        return images.toArray(new String[images.size()]);
    }

    public List<String> getConditions() {
        // Returns the stored list itself, not a copy, so callers share it with the offer.
        return conditions;
    }

    public List<String> getFeatures() {
        return features;
    }

    public int getBoughtCount() {
        return boughtCount;
    }

    /** The coupons left, negative when there is no limit. */
    public int getStock() {
        return stock;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlContext() {
        return urlContext;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public String getSecondaryUrlContext() {
        return secondaryUrlContext;
    }

    public Day getValidity() {
        return validity;
    }
}
