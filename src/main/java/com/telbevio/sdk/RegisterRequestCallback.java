package com.telbevio.sdk;

import android.util.Pair;

import com.telbevio.sdk.ui.RegisterForm;

/**
 * Hears the registration request: on success the form closes and tells that the password was
 * mailed; either way the form's result callback hears how it went.
 */
public class RegisterRequestCallback implements RequestCallback<Void> {

    private final RegisterForm form;
    private final LoadingDialog dialog;

    public RegisterRequestCallback(RegisterForm form, LoadingDialog dialog) {
        this.form = form;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Void result) {
        // The dialog is dismissed first on both outcomes.
        dialog.dismiss();
        // The form closes before the result is told, so the listener hears it already hidden.
        form.hide();
        tell(true, ResourceHelper.getString(form.getContext(), "account_password_mailed"));
    }

    @Override
    public void onFailure(String error) {
        dialog.dismiss();
        tell(false, error);
    }

    @SuppressWarnings("unchecked")
    private void tell(boolean success, String message) {
        // With no result callback set, nobody hears the outcome or its message.
        ResultCallback<Pair<Boolean, String>> callback = RegisterForm.getResultCallback(form);
        if (callback != null) {
            callback.onResult(Pair.create(success, message));
        }
    }
}
