/*
 * When a flyer's animation ends, calls Flyer.callSuperHide with that flyer; the start and repeat
 * callbacks do nothing.
 */
package com.telbevio.sdk;

import android.view.animation.Animation;

import com.telbevio.sdk.ui.Flyer;

/**
 * Hides a flyer once its slide-out has ended.
 */
public class HideAnimationListener implements Animation.AnimationListener {

    private final Flyer flyer;

    public HideAnimationListener(Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Flyer.callSuperHide(flyer);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
