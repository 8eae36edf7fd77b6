package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offer a flyer shows; a push reward is one that greets the user by name with the user's points.
 */
public final class FlyerData {

    private final int id;
    private final String title;
    private final String description;
    private final String imageUrl;
    private final boolean pushReward;

    FlyerData(JSONObject json) throws JSONException {
        // The id and title are required; without them the constructor throws JSONException.
        id = json.getInt("id");
        title = json.getString("title");
        // A missing description gives an empty string, a missing image gives null and a missing
        // push_reward gives false.
        description = json.optString("description");
        imageUrl = json.optString("image", null);
        pushReward = json.optBoolean("push_reward");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isPushReward() {
        return pushReward;
    }
}
