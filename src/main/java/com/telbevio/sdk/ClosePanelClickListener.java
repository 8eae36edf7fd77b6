/*
 * Finishes the test game activity when its close view is tapped.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.TestGameActivity;

/**
 * Closes the test screen.
 */
public class ClosePanelClickListener implements View.OnClickListener {

    private final TestGameActivity activity;

    public ClosePanelClickListener(TestGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
