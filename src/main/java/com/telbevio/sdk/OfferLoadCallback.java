/*
 * Receives the single-offer request's outcome: the loading dialog is dismissed in both cases, then
 * the first offer is shown or the error appears as a long toast.
 */
package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.SingleOfferActivity;

import java.util.List;

/**
 * Shows the offer loaded for the single offer screen.
 */
public class OfferLoadCallback implements RequestCallback<List<Offer>> {

    private final SingleOfferActivity activity;
    private final LoadingDialog loadingDialog;

    public OfferLoadCallback(SingleOfferActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onSuccess(List<Offer> offers) {
        loadingDialog.dismiss();
        // Only the first element is used; OfferRequest's single mode wraps its one offer in a
        // one-element list.
        activity.showOffer(offers.get(0));
    }

    @Override
    public void onFailure(String error) {
        loadingDialog.dismiss();
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
