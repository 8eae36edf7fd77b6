package com.telbevio.sdk;

/**
 * How the top menu shows to a guest: NON_LOGINED shows the login and register buttons.
 */
public enum LoginState {
    /**
     * The only guest state; signed-in states are in MenuType.
     */
    NON_LOGINED
}
