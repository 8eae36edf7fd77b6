package com.telbevio.sdk;

import android.text.Editable;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Puts the typed surname into the profile the screen edits.
 */
public class SurnameCompleteListener implements EditCompleteListener {

    private final PersonalActivity activity;

    public SurnameCompleteListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Editable text) {
        // Stored as typed, empty text included; the profile is fetched from the screen on each
        // completion.
        PersonalActivity.getProfile(activity).setSurname(text.toString());
    }
}
