/* Stand-in for the Google Play Services exception of that name (not served by Maven Central). */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
