/*
 * Receives the language request's outcome for the profile screen: success stores the list on that
 * screen, failure shows the error text as a long toast.
 */
package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Keeps the loaded languages on the profile screen.
 */
public class LanguagesCallback implements RequestCallback<ItemList<Language>> {

    private final PersonalActivity activity;

    public LanguagesCallback(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ItemList<Language> result) {
        PersonalActivity.setLanguages(activity, result);
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
