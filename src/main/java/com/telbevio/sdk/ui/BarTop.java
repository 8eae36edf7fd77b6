package com.telbevio.sdk.ui;

import android.content.Context;

/**
 * The bar a host shows at the top of its screen: the user's points and a button opening the SDK.
 */
public class BarTop extends UpdatedLayout {

    public BarTop(Context context) {
        super(context);
        // The layout is inflated into this bar when it is built, with the points and the open
        // button set up.
        Bars.inflate(this, "zee_bar_top");
    }
}
