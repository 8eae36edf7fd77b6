/*
 * Stand-in for the Facebook SDK 3 default audience of posts (taken, not used, by the stand-in).
 */
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
