package com.telbevio.sdk;

import com.telbevio.sdk.ui.Flyer;
import com.telbevio.sdk.ui.OnCardLoadListener;

/**
 * Shows a flyer once its offer is filled in, then tells the host's listener, if any.
 */
public class CallbackHandler implements OnCardLoadListener {

    private final Flyer flyer;

    public CallbackHandler(Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public void onCardLoaded(Flyer loaded) {
        // The flyer passed in is shown and reported, not the one the callback names.
        flyer.show();
        OnCardLoadListener listener = Flyer.getLoadListener(flyer);
        if (listener != null) {
            listener.onCardLoaded(flyer);
        }
    }
}
