package com.telbevio.sdk;

/**
 * Hears what a social sign-in told of the user.
 */
public interface RegisterResultListener {

    /**
     * Only the result's email is never null.
     */
    void onRegisterResult(RegisterResult result);
}
