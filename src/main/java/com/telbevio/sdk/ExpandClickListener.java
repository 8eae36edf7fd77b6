package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.ExpandedLayout;

/**
 * Toggles an expanded layout's checkbox when its header is tapped.
 */
public class ExpandClickListener implements View.OnClickListener {

    private final ExpandedLayout layout;

    public ExpandClickListener(ExpandedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        // Only the checkbox is toggled here; no view is shown or hidden directly.
        ExpandedLayout.getCheckBox(layout).toggle();
    }
}
