/*
 * Opens a list dialog of the languages the profile screen holds and hands the picked language's id
 * back to that screen. A tap while the screen has no language list does nothing.
 */
package com.telbevio.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.telbevio.sdk.activity.PersonalActivity;

/**
 * Lets the user pick the language from the loaded ones.
 */
public class LanguageClickListener implements View.OnClickListener {

    private final PersonalActivity activity;

    public LanguageClickListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final ItemList<Language> languages = PersonalActivity.getLanguages(activity);
        // Null when no language list has been set on the screen; returning here avoids building a
        // dialog from nothing.
        if (languages == null) {
            return;
        }
        String[] names = new String[languages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = languages.get(i).name;
        }
        new AlertDialog.Builder(activity)
                .setTitle(ResourceHelper.getString(activity, "profile_language"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped index matches the list index because the names array was
                        // filled in list order; languages is final so this inner class can read
                        // it.
                        PersonalActivity.selectLanguage(activity, languages.get(which).id);
                    }
                })
                .show();
    }
}
