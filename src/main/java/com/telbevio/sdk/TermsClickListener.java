package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.EulaActivity;
import com.telbevio.sdk.ui.Flyer;
import com.telbevio.sdk.ui.RegisterForm;

/**
 * Opens the terms of use (the EULA screen) when the terms link of a registration form or a flyer
 * is tapped.
 */
public class TermsClickListener implements ResultCallback<String> {

    /**
     * Kept only for its context; either constructor sets it.
     */
    private final View view;

    public TermsClickListener(RegisterForm form) {
        this.view = form;
    }

    public TermsClickListener(Flyer flyer) {
        this.view = flyer;
    }

    /**
     * The tapped url is not used, so every terms link opens the same EULA screen.
     */
    @Override
    public void onResult(String url) {
        Context context = view.getContext();
        context.startActivity(new Intent(context, EulaActivity.class));
    }
}
