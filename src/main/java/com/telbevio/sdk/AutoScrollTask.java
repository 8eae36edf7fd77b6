/*
 * Advances the onboarding pager one page per run and reposts itself on the handler until the last
 * page is shown. The caller must post the first run. Each run installs SlowScroller, so the
 * animation length ignores what the pager asks for. With 3 pages starting on page 0, the first run
 * shows page 1 and reposts; the second shows page 2 and stops.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.SmoothViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Moves the onboarding pager to its next page, more slowly than a swipe would, every 5 seconds
 * until the last page.
 */
public class AutoScrollTask implements Runnable {

    private static final long DELAY = 5000L;
    private static final int SCROLL_DURATION = 1000;

    private final SmoothViewPager pager;
    private final Handler handler;
    private final Scroller scroller;

    public AutoScrollTask(SmoothViewPager pager, Handler handler) {
        this.pager = pager;
        this.handler = handler;
        this.scroller = new SlowScroller(pager.getContext());
    }

    @Override
    public void run() {
        int next = pager.getCurrentItem() + 1;
        int count = pager.getAdapter().getCount();
        // If the pager is already on its last page, or a user swiped there, the run does nothing
        // and does not repost.
        if (next >= count) {
            return;
        }
        // Installed on every run, so each scroll uses the fixed duration.
        pager.setScroller(scroller);
        pager.setCurrentItem(next, true);
        // Posts again only while another page remains after the one just shown.
        if (next < count - 1) {
            handler.postDelayed(this, DELAY);
        }
    }

    /** A scroller that takes SCROLL_DURATION for every scroll. */
    private static final class SlowScroller extends Scroller {

        SlowScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is dropped in favor of SCROLL_DURATION.
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }
    }
}
