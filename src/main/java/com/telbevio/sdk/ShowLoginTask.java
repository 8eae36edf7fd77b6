package com.telbevio.sdk;

import com.telbevio.sdk.activity.EntryActivity;

/**
 * Opens the home screen's login form (posted when the screen was asked to show it).
 */
public class ShowLoginTask implements Runnable {

    private final EntryActivity activity;

    public ShowLoginTask(EntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A signed-in screen has no guest menu, hence no forms.
        if (!AuthSession.isLoggedIn()) {
            // Only one form is open at a time: registration hidden, login shown.
            activity.topMenu.hideRegisterShowLogin();
        }
    }
}
