package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Opens the login form from the guest top menu, closing the registration form.
 */
public class LoginButtonListener implements View.OnClickListener {

    private final TopMenu menu;

    public LoginButtonListener(TopMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        // Closes the registration form and opens the login form.
        menu.hideRegisterShowLogin();
    }
}
