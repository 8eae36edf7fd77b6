package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.GetStartedActivity;

/**
 * Opens the onboarding from the logged-out action bar's welcome text; a tap less than a second
 * after the previous one is ignored (the view's TimestampTag keeps the taps).
 */
public class WelcomeClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000;

    private final ActionBarHelper helper;

    public WelcomeClickListener(ActionBarHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View view) {
        // The view must already carry a TimestampTag, or this cast and the reads below fail.
        TimestampTag tag = (TimestampTag) view.getTag();
        long now = System.currentTimeMillis();
        boolean tooSoon = now - tag.time < MIN_INTERVAL;
        // Every tap restarts the interval, even an ignored one, so steady taps under a second
        // apart keep being ignored.
        tag.time = now;
        if (tooSoon) {
            tag.count++;
            return;
        }
        tag.count = 1;
        Context context = helper.inflater.getContext();
        context.startActivity(new Intent(context, GetStartedActivity.class));
    }
}
