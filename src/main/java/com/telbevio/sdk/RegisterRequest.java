package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the user by email, with what a social sign-in told of the user; on success the user is
 * signed in.
 */
public class RegisterRequest extends Request<Void> {

    private final String email;

    public RegisterRequest(String email) {
        // Kept for the sign-in after the answer arrives. A null email sends no email field.
        this.email = email;
        put("email", email);
    }

    @Override
    protected String getRoute() {
        return "register";
    }

    @Override
    protected Void parse(JSONObject answer) throws JSONException {
        // A JSONException from login turns the whole request into a failure.
        AuthSession.login(answer, email);
        return null;
    }

    /**
     * An unset or null value leaves its field out of the body.
     */
    public void setFirstName(String firstName) {
        put("first_name", firstName);
    }

    public void setLastName(String lastName) {
        put("last_name", lastName);
    }

    public void setNickname(String nickname) {
        put("nickname", nickname);
    }

    /** "male" or "female". */
    public void setGender(String gender) {
        put("gender", gender);
    }

    /** yyyy-MM-dd. */
    public void setBirthday(String birthday) {
        put("birthday", birthday);
    }
}
