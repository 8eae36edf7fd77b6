package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Tells the screen that the top menu's filter button was tapped.
 */
public class FilterClickListener3 implements View.OnClickListener {

    private final ResultCallback<Void> listener;

    public FilterClickListener3(TopMenu menu, ResultCallback<Void> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onResult(null);
    }
}
