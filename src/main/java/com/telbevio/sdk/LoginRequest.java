/*
 * Sends email and password to the login route; on an answer, AuthSession.login records the session
 * with the email kept from construction, and the request's result is null.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a registered user in with email and password.
 */
public class LoginRequest extends Request<Void> {

    private final String email;

    public LoginRequest(String email, String password) {
        this.email = email;
        put("email", email);
        put("password", password);
    }

    @Override
    protected String getRoute() {
        return "login";
    }

    @Override
    protected Void parse(JSONObject answer) throws JSONException {
        AuthSession.login(answer, email);
        return null;
    }
}
