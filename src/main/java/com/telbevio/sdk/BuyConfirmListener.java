/*
 * Runs when the confirmation dialog's listener fires: it resets the activity's buy flag to false,
 * then starts the purchase.
 */
package com.telbevio.sdk;

import android.content.DialogInterface;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * Buys the offer once the user has confirmed it.
 */
public class BuyConfirmListener implements DialogInterface.OnClickListener {

    private final SingleOfferActivity activity;

    public BuyConfirmListener(SingleOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SingleOfferActivity.resetBuyFlag(activity, false);
        SingleOfferActivity.buyOffer(activity);
    }
}
