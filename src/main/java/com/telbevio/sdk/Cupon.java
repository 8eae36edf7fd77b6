package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A coupon the user bought, with its code (and PIN, null when none), its QR image and, when the
 * offer has one, a custom image (else null).
 */
public final class Cupon {

    public final int id;
    public final String title;
    public final String information;
    public final int points;
    public final Day validity;
    public final List<String> images;
    public final int discount;
    public final double lastPrice;
    public final double newPrice;
    public final double price;
    public final String code;
    public final String pin;
    public final String qrUrl;
    public final String customImage;

    Cupon(JSONObject json) throws JSONException {
        id = json.getInt("id");
        title = json.getString("title");
        // optString without a fallback gives an empty string, not null, when information is
        // missing.
        information = json.optString("information");
        points = json.getInt("points");
        // A missing validity reaches Day.parse as null.
        validity = Day.parse(json.optString("valid", null));
        images = Request.strings(json, "images");
        // A missing discount reads as 0, as do the three prices.
        discount = json.optInt("discount");
        lastPrice = json.optDouble("last_price", 0);
        newPrice = json.optDouble("new_price", 0);
        price = json.optDouble("price", 0);
        code = json.getString("code");
        // The null fallbacks mark pin, qr_url and custom_image as absent, while code is required.
        pin = json.optString("pin", null);
        qrUrl = json.optString("qr_url", null);
        customImage = json.optString("custom_image", null);
    }
}
