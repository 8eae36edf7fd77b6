package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;

/**
 * Tells the user the offer was bought; hidden until the purchase succeeds.
 */
public class OfferBought extends TextView {

    public OfferBought(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after the attributes are applied, so this text and GONE override whatever the
        // layout sets.
        setText(ResourceHelper.getText(context, "home_offer_bought"));
        setVisibility(GONE);
    }
}
