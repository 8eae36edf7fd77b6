/*
 * Supplies a button that opens the system account picker limited to Google accounts. When the user
 * picks one, onActivityResult takes the account name and fetchToken asks GoogleAuthUtil for an
 * OAuth token for the email scope. On success the account name and the token go to the result
 * listener as a RegisterResult with every other field null; on failure a toast says so.
 */
package com.telbevio.sdk.social.gms;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.telbevio.sdk.RegisterResult;
import com.telbevio.sdk.RegisterResultListener;
import com.telbevio.sdk.ResourceHelper;

import java.io.IOException;

/**
 * A "Google" button: the user picks a Google account of the device, whose name and Google token go
 * to the result listener.
 */
public class GmsFragment extends Fragment {

    /**
     * Request code tying the picker's result to this fragment; results with other codes are
     * ignored.
     */
    private static final int REQUEST_ACCOUNT = 1;
    /**
     * Scope in GoogleAuthUtil's form: the oauth2: prefix followed by the scope requested.
     */
    private static final String SCOPE = "oauth2:email";

    /**
     * Must be set before a token arrives, since the posted result calls it without a null check.
     */
    private RegisterResultListener resultListener;

    public void setResultListener(RegisterResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getActivity());
        button.setText(ResourceHelper.getString(getActivity(), "account_google"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker lists accounts of type com.google only; false for
                // alwaysPromptForAccount lets it return at once when a single account fits.
                startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"},
                        false, null, null, null, null), REQUEST_ACCOUNT);
            }
        });
        return button;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any result other than RESULT_OK, does nothing.
        if (requestCode == REQUEST_ACCOUNT && resultCode == Activity.RESULT_OK) {
            // The application context is handed on rather than the activity, so the worker thread
            // holds no reference to the screen.
            fetchToken(getActivity().getApplicationContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        }
    }

    /**
     * getToken blocks, so it runs on a thread of its own; the result is handed on on the main
     * thread.
     */
    private void fetchToken(final Context context, final String accountName) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token;
                // Network and auth failures are treated alike: both leave the token null, which
                // leads to the failure toast.
                try {
                    token = GoogleAuthUtil.getToken(context, accountName, SCOPE);
                } catch (IOException e) {
                    token = null;
                } catch (GoogleAuthException e) {
                    token = null;
                }
                // Copied into a final local so the posted runnable can read it.
                final String result = token;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            Toast.makeText(context, ResourceHelper.getString(context, "account_google_failed"),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            resultListener.onRegisterResult(
                                    new RegisterResult(accountName, null, null, null, null, null, result));
                        }
                    }
                });
            }
        }, "TelbeVio Google token").start();
    }
}
