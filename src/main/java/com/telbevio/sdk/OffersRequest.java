/*
 * Builds the body of a page request to the "offers" route. The superclass takes the limit and
 * offset. Each setter adds one field: the sort order, brand and type id lists, a location, or a
 * category.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A page of the offers that pass the filters set, in the sort order set.
 */
public class OffersRequest extends OfferListRequest {

    public OffersRequest(int limit, Integer offset) {
        super(limit, offset);
    }

    @Override
    protected String getRoute() {
        return "offers";
    }

    public void setSortOptions(List<SortOption> sortOptions) {
        JSONArray sort = new JSONArray();
        for (SortOption option : sortOptions) {
            // Each option becomes a two-field object, and the array keeps the list's order; an
            // empty list sends an empty array.
            sort.put(object("name_key", option.nameKey, "direction", option.direction));
        }
        put("sort", sort);
    }

    public void setBrandIds(List<Integer> brandIds) {
        put("brand_ids", new JSONArray(brandIds));
    }

    public void setTypeIds(List<Integer> typeIds) {
        put("type_ids", new JSONArray(typeIds));
    }

    public void setLocation(int type, int id) {
        put("location", object("type", type, "id", id));
    }

    public void setCategoryId(int categoryId) {
        put("category_id", categoryId);
    }

    /**
     * JSONObject.put throws a checked JSONException for a null name or a non-finite number; it is
     * rethrown unchecked so the setters need not declare it.
     */
    private static JSONObject object(String name1, Object value1, String name2, Object value2) {
        try {
            return new JSONObject().put(name1, value1).put(name2, value2);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
