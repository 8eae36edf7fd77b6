package com.telbevio.sdk;

import android.view.View;

/**
 * Hears a tap a page reports to its screen.
 */
public interface ClickCallback {

    /**
     * The tapped view itself is passed, so the screen can tell taps apart by it.
     */
    void onViewClicked(View view);
}
