/*
 * Stand-in for Chartboost's com.chartboost.sdk.Chartboost, its 5.x static API (no such SDK is served
 * by Maven Central). Once started with an app id and signature, cacheInterstitial(location) has an ad
 * for that location a moment later (on the main thread); showInterstitial(location) puts a cached ad
 * in a full-screen dialog and uses it up; back closes it (onBackPressed answers true then).
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static final Set<String> sCached = new HashSet<String>();
    private static boolean sStarted;
    private static Activity sActivity;
    private static Dialog sShowing;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sActivity = activity;
        sStarted = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
    }

    public static void onCreate(Activity activity) {
        sActivity = activity;
    }

    public static void onStart(Activity activity) {
        sActivity = activity;
    }

    public static void onStop(Activity activity) {
        // nothing runs in the background here
    }

    public static void onDestroy(Activity activity) {
        if (sShowing != null) sShowing.dismiss();
        sCached.clear();
        sActivity = null;
        sStarted = false;
    }

    public static boolean onBackPressed() {
        if (sShowing == null) return false;
        sShowing.dismiss();
        return true;
    }

    public static void cacheInterstitial(final String location) {
        if (sStarted) sMain.post(() -> sCached.add(location));
    }

    public static boolean hasInterstitial(String location) {
        return sCached.contains(location);
    }

    public static void showInterstitial(String location) {
        // With no cached ad this does nothing, whereas the SDK loads one and then shows it.
        if (sActivity == null || sShowing != null || !sCached.remove(location)) return;
        TextView ad = new TextView(sActivity);
        ad.setText("Chartboost ad: " + location);
        sShowing = new Dialog(sActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
        sShowing.setContentView(ad);
        sShowing.setOnDismissListener(d -> sShowing = null);
        sShowing.show();
    }
}
