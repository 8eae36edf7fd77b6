package com.telbevio.sdk;

/**
 * The bars a host app can show: at the bottom, at the top, or the level bar.
 */
public enum ZeeBarType {
    /**
     * The declared order sets ordinal(): BOTTOM 0, TOP 1, LEVEL 2.
     */
    BOTTOM, TOP, LEVEL
}
