package com.telbevio.sdk.ui;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A flyer that starts loading its offer as soon as it is made, and shows itself once loaded.
 */
public class FlyerCard extends Flyer {

    public FlyerCard(Context context, ViewGroup parent) {
        super(context, parent);
        // This runs after the Flyer constructor has returned, so load works on a fully built
        // flyer.
        load();
    }
}
