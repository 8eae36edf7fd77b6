/*
 * Stand-in for the Facebook SDK 3 response: the Graph stand-in's answer to one request, or its
 * error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    private final JSONObject mResult;
    private final FacebookRequestError mError;

    Response(JSONObject result, FacebookRequestError error) {
        mResult = result;
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public GraphObject getGraphObject() {
        return mResult == null ? null : new GraphObject(mResult);
    }

    public String getRawResponse() {
        return mResult == null ? null : mResult.toString();
    }
}
