package com.telbevio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's authorization and the signed-in user's own data.
 */
public final class AuthManager {

    private static final AuthManager INSTANCE = new AuthManager();

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    /** Whether the server has authorized this device. */
    public boolean isAuthorized() {
        // This checks the device token, not a user login, so it holds after logout.
        return AuthSession.getDeviceToken() != null;
    }

    public void loadProfile(RequestCallback<Profile> callback) {
        ProfileRequest request = new ProfileRequest();
        // The callback is set before execute so that the result can reach it.
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }

    public void loadPoints(RequestCallback<Integer> callback) {
        PointsRequest request = new PointsRequest();
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }

    /** The name and points of whoever uses the SDK on this device. */
    public void requestUserInfo(RequestCallback<UserInfo> callback) {
        Request<UserInfo> request = new Request<UserInfo>() {
            @Override
            protected String getRoute() {
                return "user_info";
            }

            @Override
            protected UserInfo parse(JSONObject answer) throws JSONException {
                return new UserInfo(answer.getString("name"), PointsRequest.keep(answer));
            }
        };
        request.setCallback(callback);
        RequestManager.getInstance().execute(request);
    }

    /**
     * Sends a request that signs the user in (a registration or a login); false, with the failure
     * told to the callback, when there is no connection to send it on.
     */
    public boolean execute(Request<Void> request, RequestCallback<Void> callback) {
        RequestManager manager = RequestManager.getInstance();
        // The connection is checked before the callback is set. Without a connection, only
        // onFailure runs, at once on the calling thread, and nothing is sent.
        if (!manager.isConnected()) {
            callback.onFailure(ResourceHelper.getString(manager.getContext(), "toast_cant_connect_to_zee"));
            return false;
        }
        request.setCallback(callback);
        manager.execute(request);
        return true;
    }
}
