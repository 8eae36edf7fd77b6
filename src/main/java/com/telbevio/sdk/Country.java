/*
 * Parses a country's id and name from JSON. Its city list starts empty and is replaced by
 * setCities when a cities answer arrives.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A country; its cities come with a request of their own.
 */
public final class Country {

    private final int id;
    private final String name;
    /**
     * Starts as an empty list rather than null, so callers can test isEmpty before the cities
     * load; setCities keeps the list it is given.
     */
    private List<City> cities = new ArrayList<City>();

    Country(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    /**
     * Returns the name, so lists that show the object by toString show the country by name.
     */
    @Override
    public String toString() {
        return name;
    }
}
