/*
 * Holds the two type strings that sendGameRequest maps to send and ask-for actions.
 */
package com.norrivik.facebook;

public class FacebookGameRequestType {
    public static final String SEND_REQUEST_TYPE = "send";
    public static final String ASK_REQUEST_TYPE = "ask";
}
