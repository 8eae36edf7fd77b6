/* Stand-in for the Parse SDK's error (the Parse service is shut down): a message and a code. */
package com.parse;

public class ParseException extends Exception {
    /** No such object, no result for a query, or a login with an unknown name or wrong password. */
    public static final int OBJECT_NOT_FOUND = 101;
    /** A sign-up with a name already signed up. */
    public static final int USERNAME_TAKEN = 202;

    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
