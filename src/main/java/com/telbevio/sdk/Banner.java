package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner of the home screen, leading to an offer or a game (-1 for none).
 */
public final class Banner {

    public final int id;
    public final String imageUrl;
    public final int offerId;
    public final int gameId;

    Banner(JSONObject json) throws JSONException {
        id = json.getInt("id");
        imageUrl = json.getString("image");
        // -1 marks no offer or no game; the click listener tests for exactly -1.
        offerId = json.optInt("offer_id", -1);
        gameId = json.optInt("game_id", -1);
    }
}
