/*
 * Runs when the first half of a flyer's flip ends. It swaps which side of the card is shown, then
 * starts a second 3D rotation on the card container that turns it back into view.
 */
package com.telbevio.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.telbevio.sdk.ui.Flyer;

/**
 * Ends a flyer's flip: once the card is edge-on it swaps the front and the back and turns the card
 * back in.
 */
public class FlipAnimationListener implements Animation.AnimationListener {

    private final Flyer flyer;

    public FlipAnimationListener(Flyer flyer) {
        this.flyer = flyer;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        final ViewGroup back = Flyer.getBackText(flyer);
        // A hidden back means the card is turning to its back. Example: back GONE gives toBack
        // true, so the image and text containers go GONE and the back goes VISIBLE.
        final boolean toBack = back.getVisibility() != View.VISIBLE;
        final int front = toBack ? View.GONE : View.VISIBLE;
        Flyer.getTopImageContainer(flyer).setVisibility(front);
        Flyer.getTextContainer(flyer).setVisibility(front);
        back.setVisibility(toBack ? View.VISIBLE : View.GONE);

        final ViewGroup container = Flyer.getContainer(flyer);
        // The rotation runs from -90 to 0 degrees around the container's centre, bringing the
        // edge-on card face-on.
        final Rotate3dAnimation inAnimation = new Rotate3dAnimation(-90.0f, 0.0f,
                container.getWidth() / 2.0f, container.getHeight() / 2.0f, 310.0f, false);
        inAnimation.setDuration(500);
        // Fill-after keeps the card at its final angle once the 500 ms turn ends; the decelerate
        // interpolator slows the turn as it lands.
        inAnimation.setFillAfter(true);
        inAnimation.setInterpolator(new DecelerateInterpolator());
        container.startAnimation(inAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
