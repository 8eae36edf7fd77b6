package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.FeaturedOffersActivity;

/**
 * Keeps the loaded filter data on the offers screen and applies the filters chosen so far.
 */
public class OffersLoadCallback implements RequestCallback<OffersData> {

    private final FeaturedOffersActivity activity;

    public OffersLoadCallback(FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(OffersData data) {
        // Stored on the screen before handleOffers runs, so the screen holds the loaded data when
        // the filters are applied.
        activity.offerData = data;
        FeaturedOffersActivity.handleOffers(activity, data);
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
