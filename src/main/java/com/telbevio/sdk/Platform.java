package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A platform a game runs on: its logo, and its tag, the game's link on that platform.
 */
public final class Platform implements Serializable {

    private final String imageUrl;
    private final String tag;

    Platform(JSONObject json) throws JSONException {
        // The logo may be missing, which gives null. The tag is required, and a missing one fails
        // the parse with JSONException.
        imageUrl = json.optString("image", null);
        tag = json.getString("tag");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTag() {
        return tag;
    }
}
