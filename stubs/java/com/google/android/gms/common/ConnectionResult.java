/* Stand-in for Google Play Services' ConnectionResult (not served by Maven Central): its SUCCESS code. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
