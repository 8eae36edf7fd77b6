/*
 * Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode (the MoPub SDK is not served by Maven
 * Central): why an ad did not load. It also holds this stand-in's whole "ad server": an ad unit id
 * of 32 hex digits fills when the device is online; anything else fails.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    ADUNIT_NOT_FOUND,
    NO_CONNECTION;

    /** Why a load of this ad unit fails now, or null when it fills. */
    static MoPubErrorCode check(Context context, String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) return MISSING_AD_UNIT_ID;
        if (!adUnitId.matches("[0-9a-fA-F]{32}")) return ADUNIT_NOT_FOUND;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.isConnected() ? null : NO_CONNECTION;
    }
}
