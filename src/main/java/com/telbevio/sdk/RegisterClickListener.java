package com.telbevio.sdk;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.telbevio.sdk.activity.BarActivity;

/**
 * Hears the top menu's registration: on success the screen is rebuilt for the new account; the
 * message, if any, is shown either way.
 */
public class RegisterClickListener implements ResultCallback<Pair<Boolean, String>> {

    private final BarActivity activity;

    public RegisterClickListener(BarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Pair<Boolean, String> result) {
        // On success the action bar, the account state and the screen are refreshed, in that
        // order.
        if (result.first) {
            activity.refreshActionBar();
            BarActivity.onAccountChanged();
            activity.onReload();
        }
        // A null or empty message shows no toast, whatever the outcome.
        if (!TextUtils.isEmpty(result.second)) {
            Toast.makeText(activity, result.second, Toast.LENGTH_LONG).show();
        }
    }
}
