/*
 * Copies each change of the notify checkbox into the profile object the profile screen edits, so
 * the stored flag follows the box.
 */
package com.telbevio.sdk;

import android.widget.CompoundButton;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Keeps the notify box's state in the profile.
 */
public class NotifyCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final PersonalActivity activity;

    public NotifyCheckListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        PersonalActivity.getProfile(activity).setNotify(checked);
    }
}
