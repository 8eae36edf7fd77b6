package com.telbevio.sdk;

import com.telbevio.sdk.ui.Flyer;

/**
 * Loads a flyer's offer behind a loading dialog.
 */
public class LoadRunnable implements Runnable {

    private final Flyer flyer;

    public LoadRunnable(Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public void run() {
        // Uses the flyer's own callback handler for the result.
        Flyer.showCardDialog(flyer, Flyer.getCallbackHandler(flyer));
    }
}
