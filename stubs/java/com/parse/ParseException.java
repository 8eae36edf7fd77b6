/* Stand-in for the Parse SDK's error (the Parse service is shut down): a message and a code. */
package com.parse;

public class ParseException extends Exception {
    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
