package com.telbevio.sdk;

import android.os.Handler;

import com.telbevio.sdk.ui.ZeeGallery;

/**
 * Moves the gallery to its next banner, back to the first after the last, every 5 seconds.
 */
public class BannerScrollTask implements Runnable {

    private final ZeeGallery gallery;
    private final Handler handler;
    private boolean started;

    public BannerScrollTask(ZeeGallery gallery, Handler handler) {
        this.gallery = gallery;
        this.handler = handler;
    }

    @Override
    public void run() {
        int count = gallery.getCount();
        // The first run, as the banners come, only starts the clock: the first banner is shown first.
        if (started && count > 0) {
            int next = gallery.getSelectedItemPosition() + 1;
            // True animates the move; past the last banner the gallery wraps to position 0.
            gallery.setSelection(next < count ? next : 0, true);
        }
        started = true;
        // Each run posts itself again, so the loop goes on until removed from the handler.
        handler.postDelayed(this, 5000);
    }
}
