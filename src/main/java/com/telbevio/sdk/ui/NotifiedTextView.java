package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text the user taps to choose a value from a list, such as a country or a city.
 */
public class NotifiedTextView extends TextView {

    /**
     * This class declares only the three TextView constructors, so it behaves exactly as a
     * TextView.
     */
    public NotifiedTextView(Context context) {
        super(context);
    }

    public NotifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifiedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
