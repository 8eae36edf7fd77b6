/*
 * Reads the filter choices from server JSON into four public lists (brands, types, locations,
 * categories) and fills the filter data's sort options from the sort array's name_key values. All
 * five arrays are required, so a missing one throws JSONException. The selected brands and types
 * stay null, meaning no filter, until a setter stores a list. The filter data object is created
 * once and handed out by getFilterData, so changes callers make to it persist here.
 */
package com.telbevio.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What offers can be filtered by, and what the user chose: the brands and types checked (null for
 * no filter) and the rest in the filter data.
 */
public final class OffersData {

    public final List<FilterItem> brandList = new ArrayList<FilterItem>();
    public final List<TypeItem> typeList = new ArrayList<TypeItem>();
    public final List<LocationItem> locations = new ArrayList<LocationItem>();
    public final List<CategoryItem> categories = new ArrayList<CategoryItem>();
    /**
     * Created with this object and never replaced; its sort list is filled by the constructor
     * below.
     */
    private final OfferFilterData filterData = new OfferFilterData();
    private List<FilterItem> brands;
    private List<TypeItem> types;

    OffersData(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("brands");
        for (int i = 0; i < array.length(); i++) {
            brandList.add(new FilterItem(array.getJSONObject(i)));
        }
        array = json.getJSONArray("types");
        for (int i = 0; i < array.length(); i++) {
            typeList.add(new TypeItem(array.getJSONObject(i)));
        }
        array = json.getJSONArray("locations");
        for (int i = 0; i < array.length(); i++) {
            locations.add(new LocationItem(array.getJSONObject(i)));
        }
        array = json.getJSONArray("categories");
        for (int i = 0; i < array.length(); i++) {
            categories.add(new CategoryItem(array.getJSONObject(i)));
        }
        array = json.getJSONArray("sort");
        for (int i = 0; i < array.length(); i++) {
            // Only name_key is read from each sort entry; it is appended to the list
            // OfferFilterData already created.
            filterData.sortOptions.add(new SortOption(array.getJSONObject(i).getString("name_key")));
        }
    }

    public OfferFilterData getFilterData() {
        return filterData;
    }

    public List<FilterItem> getBrands() {
        return brands;
    }

    public void setBrands(List<FilterItem> brands) {
        // Stores the given list itself, so later changes by the caller show through; null clears
        // the brand filter.
        this.brands = brands;
    }

    public List<TypeItem> getTypes() {
        return types;
    }

    public void setTypes(List<TypeItem> types) {
        this.types = types;
    }
}
