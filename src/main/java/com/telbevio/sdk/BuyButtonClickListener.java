/*
 * Handles the buy button by showing a confirmation dialog whose title and message come from string
 * resources; nothing is bought yet.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * Asks the user to confirm buying the offer shown.
 */
public class BuyButtonClickListener implements View.OnClickListener {

    private final SingleOfferActivity activity;

    public BuyButtonClickListener(SingleOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only BuyConfirmListener, handed to the dialog, goes on to buy.
        ResourceHelper.showConfirmation(activity,
                ResourceHelper.getString(activity, "confirmation_title"),
                ResourceHelper.getString(activity, "confirmation_buy_offer"),
                new BuyConfirmListener(activity));
    }
}
