package com.telbevio.sdk;

import android.app.Activity;
import android.view.View;

/**
 * Opens the screen's options menu from the action bar's extra button.
 */
public class MenuPresenter implements View.OnClickListener {

    private final Activity activity;

    public MenuPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Shows the menu the activity builds in onCreateOptionsMenu.
        activity.openOptionsMenu();
    }
}
