/*
 * Stand-in for the Facebook SDK 3 Graph request: sent to the Graph stand-in, which answers from
 * the data it holds; the answer goes to the request's callback on the thread that sent it.
 */
package com.facebook;

import android.os.Bundle;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, null, callback);
    }

    /**
     * Each call and its callback run before this returns, unlike the SDK, which sends the batch in
     * the background.
     */
    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            Response response = Graph.call(request.mSession, request.mGraphPath, request.mParameters, request.mHttpMethod);
            if (request.mCallback != null) {
                request.mCallback.onCompleted(response);
            }
        }
    }
}
