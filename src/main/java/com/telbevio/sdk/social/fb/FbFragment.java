/*
 * Supplies a plain button that starts a Facebook sign-in asking for the email and birthday
 * permissions. Once the session opens, it requests the Graph "me" object and turns its fields plus
 * the access token into a RegisterResult for the listener set through setResultListener. A session
 * that closes without opening, or a Graph error, shows a toast instead. The session is kept in a
 * field so onActivityResult can pass the login activity's result to it.
 */
package com.telbevio.sdk.social.fb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.telbevio.sdk.RegisterResult;
import com.telbevio.sdk.RegisterResultListener;
import com.telbevio.sdk.ResourceHelper;

import java.util.Arrays;

/**
 * A "Facebook" button: signs the user in to Facebook and hands what Facebook tells of the user
 * (email, names, gender, birthday) with the session's token to the result listener.
 */
public class FbFragment extends Fragment {

    /**
     * Must be set before a login finishes, since the Graph callback calls it without a null check.
     */
    private RegisterResultListener resultListener;
    /**
     * Null until the first tap; each tap replaces it with a new session.
     */
    private Session session;

    public void setResultListener(RegisterResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getActivity());
        button.setText(ResourceHelper.getString(getActivity(), "account_facebook"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        return button;
    }

    /**
     * The login is started from this fragment, so its result comes back to onActivityResult here.
     */
    private void login() {
        session = new Session(getActivity());
        session.openForRead(new Session.OpenRequest(this)
                .setPermissions(Arrays.asList("email", "user_birthday"))
                .setCallback(new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        // Only OPENED triggers the profile request; other open states are ignored,
                        // and a closed session, including a failed login, reports failure.
                        if (state == SessionState.OPENED) {
                            requestUser(session);
                        } else if (session.isClosed()) {
                            toast(ResourceHelper.getString(getActivity(), "account_facebook_failed"));
                        }
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving before any tap go only to the base class.
        if (session != null) {
            session.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    /**
     * Sends one Graph request for the signed-in user's own object, executed asynchronously as a
     * batch of one.
     */
    private void requestUser(final Session session) {
        Request.executeBatchAsync(Request.newGraphPathRequest(session, "me", new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response.getError() != null) {
                    toast(response.getError().getErrorMessage());
                    return;
                }
                GraphObject user = response.getGraphObject();
                // Any field missing from the response becomes null in the result rather than
                // failing the whole registration.
                resultListener.onRegisterResult(new RegisterResult(string(user, "email"), string(user, "first_name"),
                        string(user, "last_name"), string(user, "username"), string(user, "gender"),
                        toIsoDate(string(user, "birthday")), session.getAccessToken()));
            }
        }));
    }

    private void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    private static String string(GraphObject user, String name) {
        // Returns null for absent fields and for values that are not strings, so the listener gets
        // null rather than a cast error.
        Object value = user.getProperty(name);
        return value instanceof String ? (String) value : null;
    }

    /** Facebook's MM/dd/yyyy as yyyy-MM-dd; null for a birthday without its year. */
    private static String toIsoDate(String birthday) {
        // Example: "07/14/1990" passes and becomes "1990-07-14" from substring(6) "1990",
        // substring(0, 2) "07" and substring(3, 5) "14"; "07/14" fails the pattern and gives null.
        if (birthday == null || !birthday.matches("\\d\\d/\\d\\d/\\d{4}")) {
            return null;
        }
        return birthday.substring(6) + "-" + birthday.substring(0, 2) + "-" + birthday.substring(3, 5);
    }
}
