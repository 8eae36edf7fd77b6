package com.telbevio.sdk;

import android.view.View;
import android.view.animation.Animation;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * Makes the registration form GONE when its hide animation ends, and readies the animation for
 * the next hide: reset, and not started again, as RegisterForm.isShowing reads hasStarted.
 */
public class RegisterAnimationListener implements Animation.AnimationListener {

    private final RegisterForm form;

    public RegisterAnimationListener(RegisterForm form) {
        this.form = form;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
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
