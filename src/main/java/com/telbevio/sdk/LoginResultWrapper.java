package com.telbevio.sdk;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Closes the top menu's login form after a login, then hands it on to the screen.
 */
public class LoginResultWrapper implements ResultCallback<Void> {

    private final TopMenu menu;
    private final ResultCallback<Void> listener;

    public LoginResultWrapper(TopMenu menu, ResultCallback<Void> listener) {
        this.menu = menu;
        this.listener = listener;
    }

    @Override
    public void onResult(Void result) {
        // The form closes before the listener runs, so the listener sees the menu already closed.
        menu.hideLogin();
        listener.onResult(result);
    }
}
