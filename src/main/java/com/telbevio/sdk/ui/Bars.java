/*
 * Inflates a named bar layout into the given bar, fills its points text from the flyer_points
 * format with TelbeVio.getPoints(), and makes its open button show the SDK's home screen. The
 * points are read once, when the bar is inflated.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * What the bars share: a layout showing the user's points and a button opening the SDK's home
 * screen.
 */
final class Bars {

    private Bars() {
    }

    static void inflate(final ViewGroup bar, String layoutName) {
        final Context context = bar.getContext();
        // Inflating into the bar attaches the layout's root to it, so the ids looked up below are
        // found inside the bar.
        InflaterFactory.getInflater(context).inflate(ResourceHelper.getLayout(context, layoutName), bar);
        // The string is looked up by name and used as a format, with the points value filling its
        // placeholder.
        final int format = ResourceHelper.getIdentifier(context, "string", "flyer_points");
        final TextView points = (TextView) bar.findViewById(ResourceHelper.getId(context, "zee_bar_points"));
        points.setText(context.getString(format, TelbeVio.getPoints()));
        final View open = bar.findViewById(ResourceHelper.getId(context, "zee_bar_open"));
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the bar's own context, captured when the bar was inflated.
                TelbeVio.displaySdkHomeScreen(context);
            }
        });
    }
}
