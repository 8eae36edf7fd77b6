/*
 * Each setter adds one field to the body posted to "profile/update". The answer's content is
 * ignored, so success only means the server answered with status 200.
 */
package com.telbevio.sdk;

import org.json.JSONObject;

/**
 * Saves the signed-in user's profile.
 */
public class ProfileUpdateRequest extends Request<Void> {

    @Override
    protected String getRoute() {
        return "profile/update";
    }

    @Override
    protected Void parse(JSONObject answer) {
        return null;
    }

    /**
     * A token set here is the one sent, since RequestManager.post adds the session's token only
     * when the body has none.
     */
    public void setAuthToken(String token) {
        put("auth_token", token);
    }

    public void setNick(String nick) {
        put("nick", nick);
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setSurname(String surname) {
        put("surname", surname);
    }

    public void setCountryId(int id) {
        put("country_id", id);
    }

    public void setCityId(int id) {
        put("city_id", id);
    }

    public void setSex(int sex) {
        put("sex", sex);
    }

    /**
     * Sent as the Day's toString text, so the format on the wire is whatever Day renders.
     */
    public void setBirthDate(Day date) {
        put("birth_date", date.toString());
    }

    public void setNotify(boolean notify) {
        put("notify", notify);
    }
}
