/*
 * Parses a city from JSON and needs both "id" and "name"; a missing one throws JSONException.
 */
package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city of a country.
 */
public final class City {

    private final int id;
    private final String name;

    City(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the name, so a list or dialog that shows the object by toString shows the city's
     * name.
     */
    @Override
    public String toString() {
        return name;
    }
}
