/*
 * On loaded filter data, stores the data on the filter screen first. It then fills the category,
 * location, type and brand lists and the sorting, each with the selection read from that data. On
 * failure it shows the error as a long toast.
 */
package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.OfferFilterActivity;

/**
 * Shows the filter screen's lists, each with the user's current choice, once the filter data is
 * loaded.
 */
public class FilterLoadCallback implements RequestCallback<OffersData> {

    private final OfferFilterActivity activity;

    public FilterLoadCallback(OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(OffersData data) {
        OfferFilterActivity.setOfferData(activity, data);
        OfferFilterData filterData = data.getFilterData();
        // Categories and locations take a single choice from the filter data, while types and
        // brands take the chosen sets from getTypes and getBrands.
        activity.showCategories(data.categories, filterData.category);
        activity.showLocations(data.locations, filterData.location);
        activity.showTypes(data.typeList, data.getTypes());
        OfferFilterActivity.showBrands(activity, data.brandList, data.getBrands());
        OfferFilterActivity.showSorting(activity, filterData);
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
