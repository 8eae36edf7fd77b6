package com.telbevio.sdk.ui;

import android.content.Context;

/**
 * The bar a host shows when a level is reached: says so, with the user's points and a button
 * opening the SDK.
 */
public class BarLevel extends UpdatedLayout {

    public BarLevel(Context context) {
        super(context);
        // The layout is inflated into this bar when it is built, with the points and the open
        // button set up.
        Bars.inflate(this, "zee_bar_level");
    }
}
