/*
 * Writes sex code 0 into the profile that PersonalActivity.getProfile returns for the screen, each
 * time the listened button becomes checked; an uncheck leaves the profile as it is.
 */
package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Sets the profile's sex to female (0) when its button gets checked.
 */
public class SexFemaleCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final PersonalActivity activity;

    public SexFemaleCheckListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only the checked state acts, so unchecking this button never clears or changes the
        // stored sex.
        if (checked) {
            PersonalActivity.getProfile(activity).setSex(0);
        }
    }
}
