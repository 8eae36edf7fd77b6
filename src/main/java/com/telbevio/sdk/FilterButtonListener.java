package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Tells the screen that the top menu's filter button was tapped.
 */
public class FilterButtonListener implements View.OnClickListener {

    private final ResultCallback<Void> listener;

    public FilterButtonListener(TopMenu menu, ResultCallback<Void> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The listener gets null, since a tap carries no result.
        listener.onResult(null);
    }
}
