/*
 * The keyboard is hidden before the form, the same order the register submit listener uses.
 */
package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * Closes the registration form from its close button.
 */
public class RegisterExitListener implements View.OnClickListener {

    private final RegisterForm form;

    public RegisterExitListener(RegisterForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View view) {
        RegisterForm.hideKeyboard(form);
        form.hide();
    }
}
