package com.telbevio.sdk;

import com.telbevio.sdk.activity.BarActivity;

/**
 * Opens the screen's filter when the top menu's filter button is tapped.
 */
public class FilterClickListener implements ResultCallback<Void> {

    private final BarActivity activity;

    public FilterClickListener(BarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Void result) {
        // Runs when FilterButtonListener reports the tap; the result value is ignored.
        activity.openFilter();
    }
}
