/*
 * Connects a native host to the Facebook Android SDK: each private operation takes an op_id, does
 * its work through login, Graph requests or SDK dialogs, and reports back through the native
 * OnSuccess, OnFailed or OnCancel methods tagged with that id. Most operations first read the
 * current access token and fail with an error code when it is missing or expired. Graph requests
 * are built on the calling thread but executed asynchronously from the UI thread, and their
 * responses are forwarded as JSON text. Login and dialog results arrive through the
 * CallbackManager created in onCreate, so onCreate must run first and the host activity must pass
 * its onActivityResult calls through.
 */
package com.norrivik.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FacebookBridge {
    /**
     * Log tag used by the checkToken debug line.
     */
    private String CLASS_TAG = "[FacebookBridge]";

    /**
     * Created in onCreate; login and dialog callbacks register with it and onActivityResult feeds
     * it, so while it is still null activity results are dropped.
     */
    private CallbackManager mCallbackManager = null;
    /**
     * Read permissions requested by login(); filled once in the constructor and not changed
     * anywhere else in this class.
     */
    private List<String> mReadPermission = new ArrayList<String>();

    /**
     * Used to post work to the UI thread, as the launching activity for login and as the host of
     * the dialogs; its application context initializes the SDK.
     */
    private Activity mApplicationActivity = null;

    public FacebookBridge (Activity activity) {
        mApplicationActivity = activity;

        // Enables SDK logging for requests, raw responses, cache and app events, plus developer
        // errors and Graph debug output below.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS); 

        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);

        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO); 

        // Default login scope of public profile, friends, email and location; getUserInfo later
        // checks the granted set for public_profile and user_location.
        mReadPermission.add(FacebookPermission.FBPublicProfile);
        mReadPermission.add(FacebookPermission.FBUserFriends);
        mReadPermission.add(FacebookPermission.FBUserEmail);
        mReadPermission.add(FacebookPermission.FBUserLocation);
    }

    public void onStart() {

    }
            
    public void onStop() {

    }
    
    /**
     * Must run before any login or dialog operation: it initializes the SDK with the application
     * context and creates the callback manager those operations register with.
     */
    public void onCreate() {
        FacebookSdk.sdkInitialize(mApplicationActivity.getApplicationContext());

        mCallbackManager = CallbackManager.Factory.create();
    }
    
    public void onDestroy() {

    }
    
    public void onPause() {

    }
    
    public void onResume() {

    }
	
	/**
	 * Has to be called from the host activity's onActivityResult; the callback manager then
	 * dispatches login and dialog results to the registered FacebookCallback, which calls
	 * OnSuccess, OnFailed or OnCancel.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mCallbackManager) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	/**
	 * Always returns true and does no work; SDK setup happens in onCreate.
	 */
	public boolean init() {
        return true;
    }
	
	/**
	 * Reports token validity synchronously as a one-key JSON object instead of failing: no token
	 * or an expired one gives {"is_token_valid":false}, otherwise {"is_token_valid":true}.
	 */
	private void checkToken(final int op_id) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        Boolean isValid = true;

        if (token == null || token.isExpired()) {
            isValid = false;
        }

        String result = String.format("{\"%s\":%s}", "is_token_valid", isValid.toString());

        Log.d(CLASS_TAG, String.format("checkToken result: %s", result));

        OnSuccess(op_id, result);
    }

    /**
     * Fetches the Graph object whose id is groupId, with no fields parameter.
     */
    private void getGroupInfo(final int op_id, final String groupId) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            OnFailed(op_id, FacebookResponseErrorCodes.FBNoAccessTokenCode, FacebookResponseErrorMessages.FBNoAccessTokenMessage);
        } else {
            final GraphRequest request = new GraphRequest(token, groupId, null, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // A Graph error is forwarded with the server's own code and message.
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        final int errorCode = error.getErrorCode();
                        final String errorString = error.getErrorMessage();
                        OnFailed(op_id, errorCode, errorString);
                    } else {
                        // Parsing the raw body and re-serializing it passes only JSON objects on;
                        // a body that is not a JSON object, such as an array, fails with code
                        // 1100.
                        String jsonResponse = response.getRawResponse();
                        try {
                            JSONObject object = new JSONObject(jsonResponse);
                            OnSuccess(op_id, object.toString());
                        } catch (Exception e) {
                            OnFailed(op_id, FacebookResponseErrorCodes.FBResultSerializationErrorCode, FacebookResponseErrorMessages.FBResultSerializationErrorMessage);
                        }
                    }
                }
            });

            try {
                // executeAsync is started from the UI thread; if this method already runs there,
                // runOnUiThread calls it at once, so the catch below also covers exceptions from
                // that call.
                mApplicationActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        request.executeAsync();
                    }
                });
            } catch (final Exception ex) {
                // Reported with code 0 and a fixed message, not one of the named codes.
                OnFailed(op_id, 0, "Request exception");
            }
        }
    }
	
	/**
	 * Fetches profile fields for userId; the literal id "me" stands for the token's own user and
	 * gets extra permission checks. userId must not be null, since equals is called on it.
	 */
	private void getUserInfo(final int op_id, final String userId) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            OnFailed(op_id, FacebookResponseErrorCodes.FBNoAccessTokenCode, FacebookResponseErrorMessages.FBNoAccessTokenMessage);
        } else {
            Bundle params = new Bundle(1);
            
            // The %s slot receives optional extra fields, each starting with a comma.
            String formatFields = "id,name,locale,devices,gender,picture%s";
            String additionalFields = "";

            boolean isLocalUser = userId.equals("me");

            // Only for "me": without public_profile the request is refused with code 1101, and
            // location is added only if user_location is granted; other ids get the base field
            // list unchanged.
            if (isLocalUser) {
            	Set<String> permissions = token.getPermissions();

                if (!permissions.contains(FacebookPermission.FBPublicProfile)) {
                    OnFailed(op_id, FacebookResponseErrorCodes.FBNoGrantedPermissionErrorCode, FacebookResponseErrorMessages.FBNoGrantedPermissionErrorMessage);
                    return;
                }

                if (permissions.contains(FacebookPermission.FBUserLocation)) {
                    additionalFields = additionalFields.concat(",location");
                }
            }

            // Example: for "me" with user_location granted this gives
            // "id,name,locale,devices,gender,picture,location"; otherwise the list ends at
            // "picture".
            String requestFields = String.format(formatFields, additionalFields);

            params.putString("fields", requestFields);

            // Same response handling as getGroupInfo: Graph errors pass through and the body must
            // be a JSON object.
            final GraphRequest request = new GraphRequest(token, userId, params, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        final int errorCode = error.getErrorCode();
                        final String errorString = error.getErrorMessage();
                        OnFailed(op_id, errorCode, errorString);
                    } else {
                        String jsonResponse = response.getRawResponse();
                        try {
                            JSONObject object = new JSONObject(jsonResponse);
                            OnSuccess(op_id, object.toString());
                        } catch (Exception e) {
                            OnFailed(op_id, FacebookResponseErrorCodes.FBResultSerializationErrorCode, FacebookResponseErrorMessages.FBResultSerializationErrorMessage);
                        }
                    }
                }
            });

            try {
                mApplicationActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        request.executeAsync();
                    }
                });
            } catch (final Exception ex) {
                OnFailed(op_id, 0, "Request exception");
            }
        }
    }
	
	/**
	 * Starts the login flow with the constructor's read permissions and returns before the outcome
	 * is known; OnSuccess, OnFailed or OnCancel follows later through onActivityResult and the
	 * callback manager.
	 */
	private void login(final int op_id) {
		LoginManager loginManager = LoginManager.getInstance();
        // Lets the SDK try single sign-on first and fall back to another login method.
        loginManager.setLoginBehavior(LoginBehavior.SSO_WITH_FALLBACK);

        // Registers on the shared callback manager, so the result of the login started below
        // reaches these handlers.
        loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                OnCancel(op_id);
            }

            @Override
            public void onError(FacebookException error) {
                String errorStr = error.getLocalizedMessage();
                OnFailed(op_id, 0, errorStr);
            }

            @Override
            public void onSuccess(LoginResult result) {
                // Success carries no data, only an empty JSON object; the new token is held by the
                // SDK and can be checked with checkToken.
                OnSuccess(op_id, "{}");
            }
        });
        loginManager.logInWithReadPermissions(mApplicationActivity, mReadPermission);
	}
	
	/**
	 * Clears the SDK login state and reports success at once, with no check of whether anyone was
	 * logged in.
	 */
	private void logout(final int op_id) {
		LoginManager.getInstance().logOut();
		OnSuccess(op_id, "{}");
	}
	
	/**
	 * Posts achievementUri to the current user's achievements; requires publish_actions in the
	 * granted set and fails with 1101 without asking for it.
	 */
	private void postAchievement(final int op_id, final String achievementUri) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            OnFailed(op_id, FacebookResponseErrorCodes.FBNoAccessTokenCode, FacebookResponseErrorMessages.FBNoAccessTokenMessage);
        } else {
            Set<String> permissions = token.getPermissions();
            if (!permissions.contains(FacebookPermission.FBPublishActions)) {
                OnFailed(op_id, FacebookResponseErrorCodes.FBNoGrantedPermissionErrorCode, FacebookResponseErrorMessages.FBNoGrantedPermissionErrorMessage);
                return;
            }

            String endpoint = "me/achievements";

            Bundle params = new Bundle(1);
            params.putString("achievement", achievementUri);

            // Sent as POST; response handling matches getGroupInfo.
            final GraphRequest request = new GraphRequest(token, endpoint, params, HttpMethod.POST, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        OnFailed(op_id, error.getErrorCode(), error.getErrorMessage());
                    } else {
                        String jsonStr = response.getRawResponse();
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            OnSuccess(op_id, json.toString());
                        } catch (Exception e) {
                            OnFailed(op_id, FacebookResponseErrorCodes.FBResultSerializationErrorCode, FacebookResponseErrorMessages.FBResultSerializationErrorMessage);
                        }
                    }
                }
            });

            try {
                mApplicationActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        request.executeAsync();
                    }
                });
            } catch (final Exception ex) {
                OnFailed(op_id, 0, "Request exception");
            }
        }
    }
	
	/**
	 * Opens the share dialog for a link post once publish_actions is granted. A missing or expired
	 * token is reported here with code 1101, not the no-token code.
	 */
	private void postFeed(final int op_id, final String caption, final String message, final String url, final String picture) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            OnFailed(op_id, FacebookResponseErrorCodes.FBNoGrantedPermissionErrorCode, FacebookResponseErrorMessages.FBNoGrantedPermissionErrorMessage);
        } else {
            Set<String> permissions = token.getPermissions();
            if (permissions.contains(FacebookPermission.FBPublishActions)) {
                ShareLinkContent.Builder content_builder = new ShareLinkContent.Builder();

                content_builder.setContentTitle(caption);
                content_builder.setContentDescription(message);
                
                // url and picture must be non-null; an empty string leaves that field unset.
                if (!url.isEmpty()) {
                    content_builder.setContentUrl(Uri.parse(url));
                }

                if (!picture.isEmpty()) {
                    content_builder.setImageUrl(Uri.parse(picture));
                }

                final ShareLinkContent content = content_builder.build();
                // The dialog's result comes back through onActivityResult to the callback
                // registered below.
                final ShareDialog dlg =  new ShareDialog(mApplicationActivity);

                dlg.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onCancel() {
                        OnCancel(op_id);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        String errorStr = error.getLocalizedMessage();
                        OnFailed(op_id, 0, errorStr);
                    }

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // Example: post id "123" gives {"data":[{"id":"123"}]}; a null id is
                        // formatted as the text null.
                        String resultJson = String.format("{\"data\":[{\"id\":\"%s\"}]}", result.getPostId());
                        OnSuccess(op_id, resultJson);
                    }
                });

                // When the SDK reports the content cannot be shown, no dialog opens and the call
                // fails with 1400.
                if (dlg.canShow(content)) {
                    dlg.show(content);
                } else {
                    OnFailed(op_id, FacebookResponseErrorCodes.FBShareErrorCode, FacebookResponseErrorMessages.FBShareErrorMessage);
                }
            } else if (!token.getDeclinedPermissions().contains(FacebookPermission.FBPublishActions)) {
                // Ask for the publish permission, then retry the post
                LoginManager loginManager = LoginManager.getInstance();
                // After a successful login, postFeed runs again with the same arguments and
                // re-checks the refreshed token from the start.
                loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onCancel() {
                        OnCancel(op_id);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        String errorStr = error.getLocalizedMessage();
                        OnFailed(op_id, 0, errorStr);
                    }

                    @Override
                    public void onSuccess(LoginResult result) {
                        postFeed(op_id, caption, message, url, picture);
                    }
                });
                // Publish permissions go through logInWithPublishPermissions, separate from the
                // read-permission login in login().
                loginManager.logInWithPublishPermissions (mApplicationActivity, Arrays.asList(FacebookPermission.FBPublishActions));
            }
        }
	}
	
	/**
	 * Posts a story to me/<appId><storyType> with storyParams as string parameters; requires
	 * publish_actions and never requests it.
	 */
	private void postStory (final int op_id, final String appId, final String storyType, final Map<String, String> storyParams) {
        AccessToken token = AccessToken.getCurrentAccessToken();

        if (token == null || token.isExpired()) {
            OnFailed(op_id, FacebookResponseErrorCodes.FBNoAccessTokenCode, FacebookResponseErrorMessages.FBNoAccessTokenMessage);
        } else {
            Set<String> permissions = token.getPermissions();
            if (!permissions.contains(FacebookPermission.FBPublishActions)) {
                OnFailed(op_id, FacebookResponseErrorCodes.FBNoGrantedPermissionErrorCode, FacebookResponseErrorMessages.FBNoGrantedPermissionErrorMessage);
                return;
            }

            // The two parts are joined with no separator: appId "a" and storyType "b" give
            // "me/ab".
            String endpoint = String.format("me/%s%s", appId, storyType);

            Bundle params = null;

            // A null or empty map sends no parameter bundle at all.
            if (storyParams != null && storyParams.size() > 0) {
                params = new Bundle(storyParams.size());

                for (Map.Entry<String, String> entry : storyParams.entrySet()) {
                    params.putString(entry.getKey(), entry.getValue());
                }
            }

            final GraphRequest request = new GraphRequest(null, endpoint, params, HttpMethod.POST, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        OnFailed(op_id, error.getErrorCode(), error.getErrorMessage());
                    } else {
                        String jsonStr = response.getRawResponse();
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            OnSuccess(op_id, json.toString());
                        } catch (Exception e) {
                            OnFailed(op_id, FacebookResponseErrorCodes.FBResultSerializationErrorCode, FacebookResponseErrorMessages.FBResultSerializationErrorMessage);
                        }
                    }
                }
            });

            try {
                mApplicationActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        request.executeAsync();
                    }
                });
            } catch (final Exception ex) {
                OnFailed(op_id, 0, "Request exception");
            }
        }
    }
	
	/**
	 * General Graph call: validates the method name, checks requiredPermissions against the token,
	 * and either sends the request or, unless supressPermissionRequest is set, asks for the
	 * missing permissions and retries once.
	 */
	private void sendCustomRequest(final int op_id, final String endpoint, final Map<String, String> params, final String httpMethod, final ArrayList<String> requiredPermissions, final boolean supressPermissionRequest) {
        AccessToken token = AccessToken.getCurrentAccessToken();

        if (token == null || token.isExpired()) {
            OnFailed(op_id, FacebookResponseErrorCodes.FBNoAccessTokenCode, FacebookResponseErrorMessages.FBNoAccessTokenMessage);
        } else {
            boolean permissionsGranted = true;
            // A null list counts as all granted. Once any entry is missing the flag stays false:
            // required ["email","user_likes"] with only email granted yields false.
            if (null != requiredPermissions) {
                Set<String> grantedPermissions = token.getPermissions();

                for (String permission : requiredPermissions) {
                    if (!permissionsGranted || !grantedPermissions.contains(permission)) {
                        permissionsGranted = false;
                    }
                }
            }

            HttpMethod method = HttpMethod.GET;

            // Null or empty defaults to GET; matching is exact and case-sensitive, so "get" or
            // "PUT" fails with code 0 before any permission prompt.
            if (httpMethod != null && !httpMethod.isEmpty()) {
                if (httpMethod.equals("GET")) {
                    method = HttpMethod.GET;
                } else if (httpMethod.equals("POST")) {
                    method = HttpMethod.POST;
                } else if (httpMethod.equals("DELETE")) {
                    method = HttpMethod.DELETE;
                } else {
                    OnFailed(op_id, 0, "Invalid http method.");
                    return;
                }
            }

            if (permissionsGranted) {
                Bundle requestParams = null;

                // Map entries become string parameters; a null or empty map sends no bundle.
                if (params != null && params.size() > 0) {
                    requestParams = new Bundle(params.size());

                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        requestParams.putString(entry.getKey(), entry.getValue());
                    }
                }

                final GraphRequest request = new GraphRequest(token, endpoint, requestParams, method, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        if (null != error) {
                            OnFailed(op_id, error.getErrorCode(), error.getErrorMessage());
                        } else {
                            String rawResponse = response.getRawResponse();
                            try {
                                JSONObject object = new JSONObject(rawResponse);
                                OnSuccess(op_id, object.toString());
                            } catch (Exception e) {
                                OnFailed(op_id, FacebookResponseErrorCodes.FBResultSerializationErrorCode, FacebookResponseErrorMessages.FBResultSerializationErrorMessage);
                            }
                        }
                    }
                });

                try {
                    mApplicationActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            request.executeAsync();
                        }
                    });
                } catch (final Exception ex) {
                    OnFailed(op_id, 0, "Request exception");
                }
            } else {
                // The retry passes true, so if the permissions are still missing after login the
                // second call fails with 1101 instead of prompting again.
                if (!supressPermissionRequest) {
                    LoginManager loginManager = LoginManager.getInstance();

                    loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onCancel() {
                            OnCancel(op_id);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            // Login errors here are reported as the permission code 1101, not with
                            // the SDK's message.
                            OnFailed(op_id, FacebookResponseErrorCodes.FBNoGrantedPermissionErrorCode, FacebookResponseErrorMessages.FBNoGrantedPermissionErrorMessage);
                        }

                        @Override
                        public void onSuccess(LoginResult result) {
                            sendCustomRequest(op_id, endpoint, params, httpMethod, requiredPermissions, true);
                        }
                    });

                    try {
                        // GET asks for the list as read permissions, POST and DELETE as publish
                        // permissions; an exception while starting login is reported with code 0.
                        if (method.equals(HttpMethod.GET)) {
                            loginManager.logInWithReadPermissions(mApplicationActivity, requiredPermissions);
                        } else {
                            loginManager.logInWithPublishPermissions(mApplicationActivity, requiredPermissions);
                        }
                    } catch (Exception ex) {
                        OnFailed(op_id, 0, "Exception during login process. Probably invalid permission requested.");
                    }
                } else {
                    OnFailed(op_id, FacebookResponseErrorCodes.FBNoGrantedPermissionErrorCode, FacebookResponseErrorMessages.FBNoGrantedPermissionErrorMessage);
                }
            }
        }
    }
	
	/**
	 * Opens the game request dialog; type "send" maps to SEND and "ask" to ASKFOR, and any other
	 * value leaves the action type unset. type must not be null.
	 */
	private void sendGameRequest(final int op_id, final String type, final String title, final String message, final ArrayList<String> to) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            OnFailed(op_id, FacebookResponseErrorCodes.FBNoAccessTokenCode, FacebookResponseErrorMessages.FBNoAccessTokenMessage);
        } else {
            GameRequestContent.Builder content_builder = new GameRequestContent.Builder();

            GameRequestContent.ActionType actionType = null;

            if (type.equals(FacebookGameRequestType.SEND_REQUEST_TYPE)) {
                actionType = GameRequestContent.ActionType.SEND;
            } else if (type.equals(FacebookGameRequestType.ASK_REQUEST_TYPE)) {
                actionType = GameRequestContent.ActionType.ASKFOR;
            }

            content_builder.setTitle(title);
            content_builder.setMessage(message);

            if (actionType != null) {
                content_builder.setActionType(actionType);
            }

            // A null list sends no suggested recipients.
            if (to != null) {
                content_builder.setSuggestions(to);
            }

            final GameRequestContent content = content_builder.build();

            final GameRequestDialog dlg = new GameRequestDialog(mApplicationActivity);

            dlg.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onCancel() {
                    OnCancel(op_id);
                }

                @Override
                public void onError(FacebookException error) {
                    String errorStr = error.getLocalizedMessage();
                    OnFailed(op_id, 0, errorStr);
                }

                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    // Reports the request id in the same {"data":[{"id":...}]} shape that postFeed
                    // uses.
                    String rawResult = String.format("{\"data\":[{\"id\":\"%s\"}]}", result.getRequestId());
                    OnSuccess(op_id, rawResult);
                }
            });

            // If the SDK says the dialog cannot be shown, the call fails with 1300.
            if (dlg.canShow(content)) {
                dlg.show(content);
            } else {
                OnFailed(op_id, FacebookResponseErrorCodes.FBGameRequestErrorCode, FacebookResponseErrorMessages.FBGameRequestErrorMessage);
            }
        }
    }
	
	/**
	 * Opens the app invite dialog for appUrl with appImgUrl as preview image; success sends an
	 * empty JSON object, and a dialog that cannot be shown fails with 1200.
	 */
	private void sendInviteRequest (final int op_id, final String appUrl, final String appImgUrl) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            OnFailed(op_id, FacebookResponseErrorCodes.FBNoAccessTokenCode, FacebookResponseErrorMessages.FBNoAccessTokenMessage);
        } else {
            AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appUrl).setPreviewImageUrl(appImgUrl).build();
            AppInviteDialog dlg =  new AppInviteDialog(mApplicationActivity);
            dlg.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onCancel() {
                    OnCancel(op_id);
                }

                @Override
                public void onError(FacebookException error) {
                    String errorStr = error.getLocalizedMessage();
                    OnFailed(op_id, 0, errorStr);
                }

                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    OnSuccess(op_id, "{}");
                }
            });

            if (dlg.canShow(content)) {
                dlg.show(content);
            } else {
                OnFailed(op_id, FacebookResponseErrorCodes.FBInviteRequestErrorCode, FacebookResponseErrorMessages.FBInviteRequestErrorMessage);
            }
        }
	}
	
	/**
	 * Implemented in native code through JNI; the operations above report their outcome by calling
	 * one of these with the caller's op_id, often from an SDK callback after the operation has
	 * returned.
	 */
	private native void OnFailed (int op_id, int code, String message);
	private native void OnSuccess (int op_id, String result);
	private native void OnCancel (int op_id);
}
