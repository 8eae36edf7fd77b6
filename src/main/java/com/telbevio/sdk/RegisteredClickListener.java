/*
 * Takes the same Flyer.redeem path as the typed-email listener, but uses the session's stored
 * email instead of a field.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.Flyer;

/**
 * Redeems the flyer with the registered user's email.
 */
public class RegisteredClickListener implements View.OnClickListener {

    private final Flyer flyer;

    public RegisteredClickListener(Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public void onClick(View v) {
        Flyer.redeem(flyer, AuthSession.getEmail(), null);
    }
}
