package com.telbevio.sdk;

import android.content.Context;
import android.view.View;

import com.telbevio.sdk.ui.Flyer;

/**
 * Opens the SDK's home screen from a redeemed flyer.
 */
public class ViewItClickListener implements View.OnClickListener {

    private final Context context;

    /**
     * The flyer is not kept; the context alone opens the home screen.
     */
    public ViewItClickListener(Flyer flyer, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        TelbeVio.displaySdkHomeScreen(context);
    }
}
