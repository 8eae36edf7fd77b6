package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The signed-in user's profile as the profile screen edits it. Sex is 1 for a man, 0 for a woman
 * and -1 when not given; the date of birth is in milliseconds, null when not given.
 */
public final class Profile implements Serializable {

    private String nick;
    private String name;
    private String surname;
    private String mail;
    private String avatar;
    private int sex = -1;
    private Long dob;
    private boolean notify;
    private int countryId = -1;
    private int cityId = -1;
    /**
     * These positions are neither read from JSON nor taken by copyFrom. A reload therefore keeps
     * the choices made on screen.
     */
    private int countryIndex = -1;
    private int cityIndex = -1;
    private int languageIndex = -1;

    /**
     * A blank profile: strings null, numbers -1 and notify false, until copyFrom fills it.
     */
    public Profile() {
    }

    Profile(JSONObject json) throws JSONException {
        // optString turns a missing field into an empty string rather than null.
        nick = json.optString("nick");
        name = json.optString("name");
        surname = json.optString("surname");
        mail = json.optString("mail");
        avatar = json.optString("avatar");
        // A missing field gives -1, the same as the field's default.
        sex = json.optInt("sex", -1);
        // The field is read only when present. getLong fails the parse when its value is not a
        // number.
        dob = json.has("dob") ? json.getLong("dob") : null;
        notify = json.optBoolean("notify");
        countryId = json.optInt("country_id", -1);
        cityId = json.optInt("city_id", -1);
    }

    /** Takes every field of the other profile (the screen keeps editing this one). */
    void copyFrom(Profile other) {
        // Only the fields the server sends are taken. countryIndex, cityIndex and languageIndex
        // stay as they were.
        nick = other.nick;
        name = other.name;
        surname = other.surname;
        mail = other.mail;
        avatar = other.avatar;
        sex = other.sex;
        dob = other.dob;
        notify = other.notify;
        countryId = other.countryId;
        cityId = other.cityId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getMail() {
        return mail;
    }

    /** The avatar's url, empty when the user has none. */
    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public Long getDob() {
        return dob;
    }

    public void setDob(Long dob) {
        this.dob = dob;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    /** The position of the country in the list shown, -1 before one is chosen. */
    public int getCountryIndex() {
        return countryIndex;
    }

    public void setCountryIndex(int countryIndex) {
        this.countryIndex = countryIndex;
    }

    public int getCityIndex() {
        return cityIndex;
    }

    public void setCityIndex(int cityIndex) {
        this.cityIndex = cityIndex;
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
    }
}
