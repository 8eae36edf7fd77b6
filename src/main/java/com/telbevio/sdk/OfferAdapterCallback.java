package com.telbevio.sdk;

import com.telbevio.sdk.activity.FeaturedOffersActivity;

/**
 * Asks the offers screen for the page of offers starting at the given offset.
 */
public class OfferAdapterCallback implements ResultCallback<Integer> {

    private final FeaturedOffersActivity activity;

    public OfferAdapterCallback(FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Integer offset) {
        // The offset is the count of offers already held.
        FeaturedOffersActivity.requestOffers(activity, offset);
    }
}
