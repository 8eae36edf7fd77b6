/*
 * Stand-in for the Facebook SDK 3 exception (the SDK is served only as an AAR): what a dialog
 * hands its listener when it fails.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
