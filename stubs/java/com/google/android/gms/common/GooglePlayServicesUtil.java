/*
 * Stand-in for Google Play Services' availability check (not served by Maven Central): the
 * stand-ins in com.google.android.gms are always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
