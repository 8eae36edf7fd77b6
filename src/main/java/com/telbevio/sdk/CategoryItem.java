package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of offers, ordered by id; nothing (null) comes first.
 */
public final class CategoryItem extends FilterItem implements Comparable<CategoryItem> {

    CategoryItem(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    public int compareTo(CategoryItem other) {
        // Integer.compare is used, which cannot overflow as subtracting the ids could.
        return other == null ? 1 : Integer.compare(id, other.id);
    }
}
