package com.telbevio.sdk.ui;

/**
 * Hears that a flyer has its offer filled in.
 */
public interface OnCardLoadListener {

    /**
     * The listener receives the flyer itself, so one listener can serve several flyers.
     */
    void onCardLoaded(Flyer flyer);
}
