/*
 * Both outcomes first dismiss the screen's progress dialog. On success the page is appended to the
 * screen's adapter; on failure the error is shown as a long toast.
 */
package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.FeaturedOffersActivity;

import java.util.List;

/**
 * Adds a page of offers to the offers screen's list; a page short of ten is the last.
 */
public class OffersResponseCallback implements RequestCallback<List<Offer>> {

    private final FeaturedOffersActivity activity;

    public OffersResponseCallback(FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<Offer> offers) {
        FeaturedOffersActivity.getProgressDialog(activity).dismiss();
        OfferAdapter adapter = FeaturedOffersActivity.getAdapter(activity);
        // Pages hold ten here: a page of 9, or 0, flags the end on the adapter. A full page of 10
        // leaves it unset, so only a later, shorter page flags the end.
        if (offers.size() < 10) {
            adapter.setEndReached(true);
        }
        adapter.addOffers(offers);
    }

    @Override
    public void onFailure(String error) {
        FeaturedOffersActivity.getProgressDialog(activity).dismiss();
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
