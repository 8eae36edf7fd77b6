package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the signed-in user's avatar (a base64 picture); the result is the avatar's url.
 */
public class AvatarRequest extends Request<String> {

    public AvatarRequest(String image) {
        // The server takes the picture under the key "image".
        put("image", image);
    }

    @Override
    protected String getRoute() {
        return "profile/avatar";
    }

    @Override
    protected String parse(JSONObject answer) throws JSONException {
        // An answer without "avatar" throws JSONException.
        return answer.getString("avatar");
    }
}
