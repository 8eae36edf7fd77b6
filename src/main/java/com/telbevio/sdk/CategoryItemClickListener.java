/*
 * Handles a tap in the category list by storing the tapped item as the filter data's category. It
 * then sets RESULT_OK so the caller sees that the filter changed.
 */
package com.telbevio.sdk;

import android.app.Activity;
import android.view.View;

import com.telbevio.sdk.activity.OfferFilterActivity;
import com.telbevio.sdk.ui.CompoundListView;

/**
 * Makes the tapped category the one offers are filtered by.
 */
public class CategoryItemClickListener implements ItemClickListener {

    private final OfferFilterActivity activity;

    public CategoryItemClickListener(OfferFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(CompoundListView list, View view, int position) {
        OffersData data = OfferFilterActivity.getOfferData(activity);
        // The cast assumes the list's adapter holds CategoryItem. Tapping the current category
        // again just stores it again; nothing here clears it.
        data.getFilterData().category = (CategoryItem) list.getAdapter().getItem(position);
        activity.setResult(Activity.RESULT_OK);
    }
}
