package com.telbevio.sdk;

import android.app.Activity;
import android.view.View;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.ui.CompoundListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the tapped brand to the brands offers are filtered by, or takes it out; no brand left
 * means no brand filter (null).
 */
public class BrandItemClickListener implements ItemClickListener {

    private final OfferFilterActivity activity;

    public BrandItemClickListener(OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(CompoundListView list, View view, int position) {
        OffersData data = OfferFilterActivity.getOfferData(activity);
        FilterItem brand = (FilterItem) list.getAdapter().getItem(position);
        List<FilterItem> brands = data.getBrands();
        if (brands == null) {
            brands = new ArrayList<FilterItem>();
        }
        // A brand already chosen is removed; any other is added, so a tap toggles it.
        if (!brands.remove(brand)) {
            brands.add(brand);
        }
        // An empty list is stored as null, the same as no brand filter.
        data.setBrands(brands.isEmpty() ? null : brands);
        // RESULT_OK tells the caller the filter changed.
        activity.setResult(Activity.RESULT_OK);
    }
}
