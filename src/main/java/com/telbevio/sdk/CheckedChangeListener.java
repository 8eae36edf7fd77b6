package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.ui.ExpandedLayout;

/**
 * Opens or closes an expanded layout as its checkbox is checked or unchecked.
 */
public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final ExpandedLayout layout;

    public CheckedChangeListener(ExpandedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The layout follows the checkbox state, so setting it in code opens or closes it too.
        layout.setChecked(isChecked);
    }
}
