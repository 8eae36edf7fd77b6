/* Stand-in for the Google Play Services exception of that name (not served by Maven Central). */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
