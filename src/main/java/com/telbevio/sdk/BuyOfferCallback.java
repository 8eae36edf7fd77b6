/*
 * Receives the result of buying an offer. Either way it first dismisses the loading dialog. On
 * success it shows the bought marker and opens the reward screen with the coupon id; on failure it
 * toasts the server's message.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.activity.SingleRewardActivity;

/**
 * Marks the offer bought and opens the coupon the purchase made.
 */
public class BuyOfferCallback implements RequestCallback<Integer> {

    private final SingleOfferActivity activity;
    private final LoadingDialog loadingDialog;

    public BuyOfferCallback(SingleOfferActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onSuccess(Integer cuponId) {
        loadingDialog.dismiss();
        // The bought view is made visible before the reward screen starts, so the offer screen
        // already shows the purchase on return.
        SingleOfferActivity.getBoughtView(activity).setVisibility(View.VISIBLE);
        Intent intent = new Intent(activity, SingleRewardActivity.class);
        // The extra key is spelt "cupon_id", and the reward screen must read it under that
        // spelling.
        intent.putExtra("cupon_id", cuponId.intValue());
        activity.startActivity(intent);
    }

    @Override
    public void onFailure(String error) {
        loadingDialog.dismiss();
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
