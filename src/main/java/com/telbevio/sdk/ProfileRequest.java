/*
 * Posts to the "profile" route and builds a Profile from the whole answer, with Profile's defaults
 * for absent fields.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile.
 */
public class ProfileRequest extends Request<Profile> {

    @Override
    protected String getRoute() {
        return "profile";
    }

    @Override
    protected Profile parse(JSONObject answer) throws JSONException {
        return new Profile(answer);
    }
}
