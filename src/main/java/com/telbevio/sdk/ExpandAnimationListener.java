/*
 * Listens to an ExpandedLayout's animation. When it ends, it sets the layout's content view to
 * GONE so it stops taking space; the start and repeat callbacks do nothing.
 */
package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

import com.telbevio.sdk.ui.ExpandedLayout;

/**
 * Hides an expanded layout's content once its collapse has slid it out.
 */
public class ExpandAnimationListener implements Animation.AnimationListener {

    private final ExpandedLayout layout;

    public ExpandAnimationListener(ExpandedLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ExpandedLayout.getExpandContent(layout).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
