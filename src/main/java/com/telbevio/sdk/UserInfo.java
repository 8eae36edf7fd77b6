package com.telbevio.sdk;

/**
 * The name and points of whoever uses the SDK on this device.
 */
public final class UserInfo {

    public final String name;
    public final int points;

    /**
     * Package-private, so only SDK code creates one; its fields never change afterwards.
     */
    UserInfo(String name, int points) {
        this.name = name;
        this.points = points;
    }
}
