/*
 * Holds a language read from server JSON, its id and name; toString returns the name, so lists and
 * adapters display it as is.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A language the user may choose.
 */
public final class Language {

    public final int id;
    public final String name;

    Language(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
    }

    @Override
    public String toString() {
        return name;
    }
}
