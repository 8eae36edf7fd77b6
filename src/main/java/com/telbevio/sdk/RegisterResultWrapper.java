package com.telbevio.sdk;

import android.util.Pair;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Closes the top menu's registration form after a successful registration, then hands the result
 * on to the screen.
 */
public class RegisterResultWrapper implements ResultCallback<Pair<Boolean, String>> {

    private final TopMenu menu;
    private final ResultCallback<Pair<Boolean, String>> listener;

    public RegisterResultWrapper(TopMenu menu, ResultCallback<Pair<Boolean, String>> listener) {
        this.menu = menu;
        this.listener = listener;
    }

    @Override
    public void onResult(Pair<Boolean, String> result) {
        // The form closes only on success. On failure it stays open so the user can try again.
        if (result.first) {
            menu.hideRegister();
        }
        listener.onResult(result);
    }
}
