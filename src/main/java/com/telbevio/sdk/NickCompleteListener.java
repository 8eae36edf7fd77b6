package com.telbevio.sdk;

import android.text.Editable;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Puts the typed nick into the profile the screen edits.
 */
public class NickCompleteListener implements EditCompleteListener {

    private final PersonalActivity activity;

    public NickCompleteListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Editable text) {
        // Only the profile held by the screen changes; no request is sent.
        PersonalActivity.getProfile(activity).setNick(text.toString());
    }
}
