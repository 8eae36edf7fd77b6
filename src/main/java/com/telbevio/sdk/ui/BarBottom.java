package com.telbevio.sdk.ui;

import android.content.Context;

/**
 * The bar a host shows at the bottom of its screen: the user's points and a button opening the SDK.
 */
public class BarBottom extends UpdatedLayout {

    public BarBottom(Context context) {
        super(context);
        // The layout is inflated into this bar when it is built, with the points and the open
        // button set up.
        Bars.inflate(this, "zee_bar_bottom");
    }
}
