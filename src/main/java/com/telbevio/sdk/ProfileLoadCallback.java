package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Takes the loaded profile's fields into the profile the screen edits, then shows them.
 */
public class ProfileLoadCallback implements RequestCallback<Profile> {

    private final PersonalActivity activity;

    public ProfileLoadCallback(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Profile result) {
        Profile profile = PersonalActivity.getProfile(activity);
        // The fields are copied into the screen's own instance rather than replacing it, so the
        // indexes chosen on screen are kept.
        profile.copyFrom(result);
        activity.fillProfile(profile);
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
