/*
 * Stand-in for the Facebook SDK 3 session (a sign-in service). As in the SDK, a login or a request
 * for more permissions starts the login screen for result (intent ACTION_LOGIN, the permissions
 * asked for in EXTRA_PERMISSIONS) from the activity, or the support fragment, the request names,
 * and ends when that one hands the result on to onActivityResult: RESULT_OK opens the session with
 * the permissions asked for, the user being the one the result names in EXTRA_USER_ID, whose access
 * token the stand-in makes up; any other result closes it. Each change goes to the session's
 * callbacks.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private final Activity mActivity;
        private final Fragment mFragment;
        private StatusCallback mCallback;
        private List<String> mPermissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
            mActivity = activity;
            mFragment = null;
        }

        public OpenRequest(Fragment fragment) {
            mActivity = null;
            mFragment = fragment;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * The audience is ignored here, unlike the SDK, where it sets who sees posts made under
         * publish permissions.
         */
        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = permissions;
            return this;
        }

        /**
         * The behaviour is ignored here, unlike the SDK, where it chooses between single sign-on
         * and the web dialog.
         */
        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final Activity mActivity;
        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mActivity = activity;
            mPermissions = permissions;
        }
    }

    private static Session sActiveSession;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private List<String> mAsked;
    private SessionState mState = SessionState.CREATED;
    String mUserId;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /**
     * allowLoginUI is ignored, so the login screen always starts; in the SDK, false opens only
     * from a cached token.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        sActiveSession = new Session(activity);
        sActiveSession.open(activity, null, callback, Collections.<String>emptyList());
        return sActiveSession;
    }

    public void openForRead(OpenRequest request) {
        open(request.mActivity, request.mFragment, request.mCallback, request.mPermissions);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        authorize(request.mActivity, null, request.mPermissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        authorize(request.mActivity, null, request.mPermissions);
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return isOpened() ? "stand-in-token-" + mUserId : null;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(mPermissions);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || mAsked == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (!isOpened()) {
                mUserId = data.getStringExtra(EXTRA_USER_ID);
            }
            mAsked.removeAll(mPermissions);
            mPermissions.addAll(mAsked);
            mState = isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED;
        } else {
            mState = SessionState.CLOSED_LOGIN_FAILED;
        }
        mAsked = null;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, mState, null);
        }
        return true;
    }

    private void open(Activity activity, Fragment fragment, StatusCallback callback, List<String> permissions) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
        mState = SessionState.OPENING;
        authorize(activity, fragment, permissions);
    }

    private void authorize(Activity activity, Fragment fragment, List<String> permissions) {
        mAsked = new ArrayList<String>(permissions);
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        if (fragment != null) {
            fragment.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        } else {
            activity.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        }
    }
}
