package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place offers are valid in, of a type the server gives; ordered by id, nothing (null) first.
 */
public final class LocationItem extends FilterItem implements Comparable<LocationItem> {

    private final int type;

    LocationItem(JSONObject json) throws JSONException {
        super(json);
        // type is required; a missing key fails the parse.
        type = json.getInt("type");
    }

    public int getType() {
        return type;
    }

    @Override
    public int compareTo(LocationItem other) {
        // A null other sorts before this item; otherwise ids compare in ascending order, e.g. 3
        // before 7.
        return other == null ? 1 : Integer.compare(id, other.id);
    }
}
