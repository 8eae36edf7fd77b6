/*
 * Stand-in for the Parse SDK's user (the Parse service is shut down): users are kept in the
 * Parse stand-in's store; a name signs up once and logs in with its password. Callbacks run at once.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current user is kept only in a static field, so getCurrentUser gives null after a process
 * restart until the next login or sign-up, unlike the Parse SDK, which keeps it on disk.
 */
public class ParseUser {
    private static ParseUser currentUser;

    private String username;
    private String password;
    private String email;

    public static ParseUser getCurrentUser() {
        return currentUser;
    }

    public static void logInInBackground(String username, String password, LogInCallback callback) {
        JSONObject stored = Parse.load("_User/" + username);
        if (stored == null || !stored.optString("password").equals(password)) {
            callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "invalid login credentials"));
            return;
        }
        ParseUser user = new ParseUser();
        user.username = username;
        user.password = password;
        user.email = stored.optString("email", null);
        currentUser = user;
        callback.done(user, null);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void signUpInBackground(SignUpCallback callback) {
        String key = "_User/" + username;
        ParseException error = null;
        if (Parse.load(key) != null) {
            error = new ParseException(ParseException.USERNAME_TAKEN, "username " + username + " already taken");
        } else {
            try {
                Parse.save(key, new JSONObject().put("password", password).putOpt("email", email));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            currentUser = this;
        }
        if (callback != null) {
            callback.done(error);
        }
    }
}
