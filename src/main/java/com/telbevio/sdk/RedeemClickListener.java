package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.Flyer;

/**
 * Redeems the flyer with the email the unregistered user typed.
 */
public class RedeemClickListener implements View.OnClickListener {

    private final Flyer flyer;

    public RedeemClickListener(Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public void onClick(View v) {
        // The typed text is passed as it is. Nothing here checks that it is an email.
        Flyer.redeem(flyer, Flyer.getMailField(flyer).getText().toString(), null);
    }
}
