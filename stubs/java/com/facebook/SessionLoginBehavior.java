/*
 * Stand-in for the Facebook SDK 3 login behaviours (taken, not used, by the stand-in).
 */
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}
