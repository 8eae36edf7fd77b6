/*
 * Keeps the session in the private SharedPreferences file "telbevio_session", read through
 * RequestManager's context, so RequestManager must have a context before any call here. login
 * stores the auth token, the user id and the email. logout removes the token, the user id and the
 * points but keeps the email, so isRegistered stays true. The device token is stored separately
 * and neither call touches it. Writes use apply: the new values can be read at once, and the disk
 * write happens in the background. loadCountries and loadLanguages send plain requests and parse
 * the returned arrays into ItemLists.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's authorization and the signed-in user, kept in the app's private preferences so that
 * they survive a restart.
 */
public final class AuthSession {

    private AuthSession() {
    }

    private static SharedPreferences prefs() {
        // Fetched again on every call rather than cached.
        return RequestManager.getInstance().getContext().getSharedPreferences("telbevio_session", Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn() {
        return getAuthToken() != null;
    }

    /** Whether a user has registered (or signed in) on this device: the user's email is known. */
    public static boolean isRegistered() {
        return getEmail() != null;
    }

    /** Signs the user out; the device stays registered. */
    public static void logout() {
        prefs().edit().remove("auth_token").remove("user_id").remove("points").apply();
    }

    /** Keeps the session the server gave on a registration or a login. */
    static void login(JSONObject answer, String email) throws JSONException {
        // answer.getString throws before apply is reached, so an answer without auth_token or
        // user_id stores nothing at all.
        prefs().edit().putString("auth_token", answer.getString("auth_token"))
                .putString("user_id", answer.getString("user_id")).putString("email", email).apply();
    }

    static String getAuthToken() {
        return prefs().getString("auth_token", null);
    }

    static String getUserId() {
        return prefs().getString("user_id", null);
    }

    static String getEmail() {
        return prefs().getString("email", null);
    }

    static String getDeviceToken() {
        return prefs().getString("device_token", null);
    }

    static void setDeviceToken(String token) {
        prefs().edit().putString("device_token", token).apply();
    }

    static int getPoints() {
        // 0 when points were never set or were removed by logout.
        return prefs().getInt("points", 0);
    }

    static void setPoints(int points) {
        prefs().edit().putInt("points", points).apply();
    }

    public static void loadCountries(Context context, RequestCallback<ItemList<Country>> callback) {
        Request<ItemList<Country>> request = new Request<ItemList<Country>>() {
            @Override
            protected String getRoute() {
                return "countries";
            }

            @Override
            protected ItemList<Country> parse(JSONObject answer) throws JSONException {
                ItemList<Country> countries = new ItemList<Country>();
                // A missing "countries" array throws JSONException out of parse; otherwise each
                // element becomes one Country, in array order.
                JSONArray array = answer.getJSONArray("countries");
                for (int i = 0; i < array.length(); i++) {
                    countries.add(new Country(array.getJSONObject(i)));
                }
                return countries;
            }
        };
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }

    public static void loadLanguages(Context context, RequestCallback<ItemList<Language>> callback) {
        Request<ItemList<Language>> request = new Request<ItemList<Language>>() {
            @Override
            protected String getRoute() {
                return "languages";
            }

            @Override
            protected ItemList<Language> parse(JSONObject answer) throws JSONException {
                ItemList<Language> languages = new ItemList<Language>();
                // Works like the countries parse, but each element of "languages" becomes a
                // Language.
                JSONArray array = answer.getJSONArray("languages");
                for (int i = 0; i < array.length(); i++) {
                    languages.add(new Language(array.getJSONObject(i)));
                }
                return languages;
            }
        };
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }
}
