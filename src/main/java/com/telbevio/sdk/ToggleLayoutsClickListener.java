/*
 * Flips which of two layouts is shown on each tap: while the main layout is visible it is hidden
 * and the code layout shown, and any other state gives the reverse.
 */
package com.telbevio.sdk;

import android.view.View;
import android.widget.RelativeLayout;

import com.telbevio.sdk.activity.TestGameActivity;

/**
 * Switches the test screen between its main layout and its code layout.
 */
public class ToggleLayoutsClickListener implements View.OnClickListener {

    private final RelativeLayout mainLayout;
    private final RelativeLayout codeLayout;

    public ToggleLayoutsClickListener(TestGameActivity activity, RelativeLayout mainLayout,
            RelativeLayout codeLayout) {
        this.mainLayout = mainLayout;
        this.codeLayout = codeLayout;
    }

    @Override
    public void onClick(View v) {
        // A main layout that is INVISIBLE counts as hidden, so the tap makes it visible and
        // removes the code layout.
        boolean mainShown = mainLayout.getVisibility() == View.VISIBLE;
        mainLayout.setVisibility(mainShown ? View.GONE : View.VISIBLE);
        codeLayout.setVisibility(mainShown ? View.VISIBLE : View.GONE);
    }
}
