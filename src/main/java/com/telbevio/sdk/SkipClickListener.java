/*
 * Closes the onboarding screen it was made for by finishing that activity, so the user returns to
 * the screen below it in the back stack.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.activity.GetStartedActivity;

/**
 * Ends the onboarding.
 */
public class SkipClickListener implements View.OnClickListener {

    private final GetStartedActivity activity;

    public SkipClickListener(GetStartedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
