/*
 * Inflates the login layout into itself, wires the login and exit buttons, and animates itself in
 * and out. A tap on login closes the keyboard, shows a loading dialog and sends the typed mail and
 * password through the shared AuthManager; success hides the form and calls the optional onLogin
 * callback, failure shows the error as a toast. show, hide and isShowing decide what to do from
 * the view's visibility and the hide animation's state.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telbevio.sdk.AuthManager;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.LoginRequest;
import com.telbevio.sdk.RegisterAnimationListener;
import com.telbevio.sdk.RequestCallback;
import com.telbevio.sdk.ResourceHelper;
import com.telbevio.sdk.ResultCallback;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Overlay login form of the guest top menu: signs a registered user in with email and password.
 */
public class LoginForm extends LinearLayout {

    private ResultCallback<Void> onLogin;
    private Animation showAnimation;
    private Animation hideAnimation;
    private EditText mailField;
    private EditText passwordField;

    public LoginForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoginForm(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Consumes every touch that reaches the form, so none passes to views behind the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private void initViews(Context context) {
        // Passing this as root attaches the inflated layout as the form's own children.
        InflaterFactory.getInflater(context).inflate(ResourceHelper.getLayoutId(context, "login_form"), this);
        mailField = (EditText) findViewById(ResourceHelper.getId(context, "loginMail"));
        passwordField = (EditText) findViewById(ResourceHelper.getId(context, "loginPassword"));

        findViewById(ResourceHelper.getId(context, "loginButton")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                login();
            }
        });
        findViewById(ResourceHelper.getId(context, "loginExitButton")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                hide();
            }
        });

        showAnimation = ResourceHelper.createShowAnimation();
        hideAnimation = ResourceHelper.createHideAnimation();
        // hide never changes visibility itself; it only starts this animation, which carries this
        // listener.
        hideAnimation.setAnimationListener(new RegisterAnimationListener(this));
    }

    public final void show() {
        // Guarded so a repeated show does not restart the show animation.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            startAnimation(showAnimation);
        }
    }

    public final void hide() {
        // Only a visible form animates out; calling hide while hidden does nothing.
        if (getVisibility() == View.VISIBLE) {
            startAnimation(hideAnimation);
        }
    }

    public final boolean isShowing() {
        // A form whose hide animation has started counts as not showing even though it is still
        // visible.
        return getVisibility() == View.VISIBLE && !hideAnimation.hasStarted();
    }

    public void setOnLogin(ResultCallback<Void> onLogin) {
        this.onLogin = onLogin;
    }

    /**
     * A loading dialog covers the request; the callback dismisses it, or this does when the request
     * could not be sent.
     */
    private void login() {
        final LoadingDialog dialog = LoadingDialog.show(getContext());
        // Both fields are sent as typed, with no trimming or empty check here.
        LoginRequest request = new LoginRequest(mailField.getText().toString(), passwordField.getText().toString());
        boolean sent = AuthManager.getInstance().execute(request, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                dialog.dismiss();
                hide();
                if (onLogin != null) {
                    onLogin.onResult(null);
                }
            }

            @Override
            public void onFailure(String error) {
                dialog.dismiss();
                // The error string is shown as given, in a long toast, and the form stays open.
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            }
        });
        if (!sent) {
            dialog.dismiss();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window this form is attached to, not for one particular
        // field.
        imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
    }
}
