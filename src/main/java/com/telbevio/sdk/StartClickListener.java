package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.TestGameActivity;

/**
 * Starts the host app from its launch activity.
 */
public class StartClickListener implements View.OnClickListener {

    private final TestGameActivity activity;

    public StartClickListener(TestGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // The package manager gives null when the host has no launcher activity; the tap then does
        // nothing.
        if (launch != null) {
            activity.startActivity(launch);
        }
    }
}
