package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.TopMenu;

/**
 * Opens the registration form from the guest top menu, closing the login form.
 */
public class RegisterButtonListener implements View.OnClickListener {

    private final TopMenu menu;

    public RegisterButtonListener(TopMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        // The menu closes the login form and opens the registration form in one call.
        menu.hideLoginShowRegister();
    }
}
