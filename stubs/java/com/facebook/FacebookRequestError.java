/*
 * Stand-in for the Facebook SDK 3 request error: the type and message the Graph stand-in answers
 * a failed call with.
 */
package com.facebook;

public class FacebookRequestError {
    private final String mType;
    private final String mMessage;

    FacebookRequestError(String type, String message) {
        mType = type;
        mMessage = message;
    }

    public String getErrorType() {
        return mType;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
