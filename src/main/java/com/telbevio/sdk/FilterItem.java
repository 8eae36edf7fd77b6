package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something offers can be filtered by: a brand, a type, a location or a category.
 */
public class FilterItem {

    public final int id;
    public final String name;

    FilterItem(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
    }

    @Override
    public boolean equals(Object other) {
        // Items are equal when they have the same class and the same id; names are not compared.
        return other != null && other.getClass() == getClass() && ((FilterItem) other).id == id;
    }

    @Override
    public int hashCode() {
        // Hashing by id alone keeps it in line with equals.
        return id;
    }

    @Override
    public String toString() {
        // The bare name, without the id.
        return name;
    }
}
