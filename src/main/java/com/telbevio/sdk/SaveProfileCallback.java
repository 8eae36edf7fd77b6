/*
 * Reports a profile save to the user: on success a short toast shows the app's "profile_saved"
 * string, and on failure a long toast shows the server's error.
 */
package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Tells the user whether the profile was saved.
 */
public class SaveProfileCallback implements RequestCallback<Void> {

    private final PersonalActivity activity;

    public SaveProfileCallback(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void result) {
        Toast.makeText(activity, ResourceHelper.getString(activity, "profile_saved"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
