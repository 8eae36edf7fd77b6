package com.telbevio.sdk.ui;

/**
 * Hears that a flyer has its offer filled in.
 */
public interface IPublicCard$OnCardLoadListener {

    void onCardLoaded(Flyer flyer);
}
