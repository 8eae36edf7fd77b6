package com.telbevio.sdk;

import com.telbevio.sdk.activity.BarActivity;

/**
 * Hears the top menu's login and rebuilds the screen for the signed-in account.
 */
public class LoginClickListener implements ResultCallback<Void> {

    private final BarActivity activity;

    public LoginClickListener(BarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Void result) {
        // The action bar is refreshed first, then the account change is announced, then the screen
        // reloads.
        activity.refreshActionBar();
        BarActivity.onAccountChanged();
        activity.onReload();
    }
}
