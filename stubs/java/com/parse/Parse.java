/*
 * Stand-in for the Parse SDK (its service is shut down, and the served jars talk only to it):
 * keeps what the app hands it on this device instead of sending it. Users and objects live in the
 * private preferences "parse", one JSON value per key "<class>/<id>" (users: "_User/<username>").
 */
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public final class Parse {
    static String applicationId;
    static String clientKey;
    static SharedPreferences store;

    private Parse() {
    }

    /** Can be called again (the app and ParseDelegate both do): the same store stays in use. */
    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
        store = context.getApplicationContext().getSharedPreferences("parse", Context.MODE_PRIVATE);
    }

    static JSONObject load(String key) {
        String json = store.getString(key, null);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    static void save(String key, JSONObject value) {
        store.edit().putString(key, value.toString()).commit();
    }
}
