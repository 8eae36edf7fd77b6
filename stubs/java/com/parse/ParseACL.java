/*
 * Stand-in for the Parse SDK's access list (the Parse service is shut down): holds the default
 * set for new objects. The stand-in's store is this device's own, so nothing is enforced.
 */
package com.parse;

public class ParseACL {
    static ParseACL defaultACL;

    boolean publicReadAccess;

    public void setPublicReadAccess(boolean allowed) {
        publicReadAccess = allowed;
    }

    public static void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
        // withAccessForCurrentUser is ignored here; Parse adds the current user's access.
        defaultACL = acl;
    }
}
