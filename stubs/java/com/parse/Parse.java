/*
 * Stand-in for the Parse SDK (its service is shut down, and the served jars talk only to it):
 * keeps what the app hands it on this device instead of sending it.
 */
package com.parse;

import android.content.Context;

public final class Parse {
    static String applicationId;
    static String clientKey;

    private Parse() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }
}
