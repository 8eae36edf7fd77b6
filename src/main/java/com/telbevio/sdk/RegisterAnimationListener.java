package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes a form of the top menu (the registration or the login form) GONE when its hide animation
 * ends, and readies the animation for the next hide: reset, and not started again, as the forms'
 * isShowing reads hasStarted.
 */
public class RegisterAnimationListener implements Animation.AnimationListener {

    private final View form;

    public RegisterAnimationListener(View form) {
        this.form = form;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the hidden form takes no space, and the next hide can
        // reuse this same animation.
        form.setVisibility(View.GONE);
        // Animation.reset() leaves hasStarted() true; only a new start time clears it, and the
        // animation must first leave the view, which would otherwise run it again.
        form.clearAnimation();
        animation.reset();
        animation.setStartTime(Animation.START_ON_FIRST_FRAME);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
