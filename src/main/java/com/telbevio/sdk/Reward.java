/*
 * Builds one coupon from a JSON object of the server's answer; id, title and points are required
 * and throw JSONException when missing, while the image and the validity may be absent.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A coupon the user bought, as its list shows it.
 */
public final class Reward {

    public final int id;
    public final String title;
    public final String imageUrl;
    public final int points;
    public final Day validity;

    Reward(JSONObject json) throws JSONException {
        id = json.getInt("id");
        title = json.getString("title");
        imageUrl = json.optString("image", null);
        points = json.getInt("points");
        validity = Day.parse(json.optString("valid", null));
    }
}
