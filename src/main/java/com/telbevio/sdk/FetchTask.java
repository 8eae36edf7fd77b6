/*
 * Sends an authorize request carrying the app version. When the answer parses, it stores the
 * answer's device_token in AuthSession before the callback given at construction hears the result.
 * start() hands the request to the RequestManager singleton.
 */
package com.telbevio.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the server authorize this device; the token it gives is kept in the session.
 */
public class FetchTask {

    private final Request<Void> request = new Request<Void>() {
        {
            put("app_version", ZeeApplication.getAppVersion());
        }

        @Override
        protected String getRoute() {
            return "authorize";
        }

        @Override
        protected Void parse(JSONObject answer) throws JSONException {
            // getString throws JSONException when the answer has no device_token, so no token is
            // stored then.
            AuthSession.setDeviceToken(answer.getString("device_token"));
            return null;
        }
    };

    public FetchTask(Context context, RequestCallback<Void> callback) {
        request.setCallback(callback);
    }

    public void start() {
        RequestManager.getInstance().execute(request);
    }
}
