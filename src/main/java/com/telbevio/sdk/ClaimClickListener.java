package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.TestGameActivity;

/**
 * Opens the SDK's offers, where the reward is claimed.
 */
public class ClaimClickListener implements View.OnClickListener {

    private final TestGameActivity activity;

    public ClaimClickListener(TestGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The test screen is not finished here, unlike ClosePanelClickListener.
        TelbeVio.displaySdkHomeScreen(activity);
    }
}
