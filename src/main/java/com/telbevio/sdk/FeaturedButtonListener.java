/*
 * When the view it is set on is clicked, starts the activity class that
 * TelbeVio.getEntryActivityClass returns, from the EntryActivity given.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.EntryActivity;

/**
 * Opens the offers list from the home screen's featured button.
 */
public class FeaturedButtonListener implements View.OnClickListener {

    private final EntryActivity activity;

    public FeaturedButtonListener(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, TelbeVio.getEntryActivityClass()));
    }
}
