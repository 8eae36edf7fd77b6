package com.telbevio.sdk;

import android.view.View;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * Sends the registration form's email when its register button is tapped.
 */
public class RegisterSubmitListener implements View.OnClickListener {

    private final RegisterForm form;

    public RegisterSubmitListener(RegisterForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every tap before the request is sent, whatever the email
        // holds.
        RegisterForm.hideKeyboard(form);
        RegisterForm.submitRegister(form);
    }
}
