package com.telbevio.sdk;

/**
 * Hears how a request ended, on the main thread.
 */
public interface RequestCallback<T> {

    /**
     * Called on the main thread. The result is null for Void requests.
     */
    void onSuccess(T result);

    /** The server's message, or what kept the request from reaching it. */
    void onFailure(String error);
}
