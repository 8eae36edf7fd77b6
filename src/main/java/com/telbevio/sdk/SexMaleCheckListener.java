/*
 * Writes sex code 1 into the profile that PersonalActivity.getProfile returns for the screen, each
 * time the listened button becomes checked; an uncheck leaves the profile as it is.
 */
package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Sets the profile's sex to male (1) when its button gets checked.
 */
public class SexMaleCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final PersonalActivity activity;

    public SexMaleCheckListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only the checked state acts, so unchecking this button never clears or changes the
        // stored sex.
        if (checked) {
            PersonalActivity.getProfile(activity).setSex(1);
        }
    }
}
