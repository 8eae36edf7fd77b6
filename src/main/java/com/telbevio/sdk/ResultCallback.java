package com.telbevio.sdk;

/**
 * Hears the result of something a view did for its screen.
 */
public interface ResultCallback<T> {

    /**
     * Receives the view's result; T depends on the view.
     */
    void onResult(T result);
}
