/*
 * Stand-in for MoPub's com.mopub.mobileads.MoPubInterstitial (the MoPub SDK is not served by Maven
 * Central). load() asks MoPubErrorCode.check and answers the listener later on the main thread;
 * show() puts the loaded ad in a full-screen dialog, where the user taps the ad (clicked) or closes
 * it with back (dismissed). A shown ad is used up: load again for the next one.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.Consumer;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity mActivity;
    private final String mAdUnitId;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener;
    private boolean mReady;
    private Dialog mDialog;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        final MoPubErrorCode error = MoPubErrorCode.check(mActivity, mAdUnitId);
        mMain.post(() -> {
            mReady = error == null;
            tell(l -> {
                if (error == null) l.onInterstitialLoaded(this);
                else l.onInterstitialFailed(this, error);
            });
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean show() {
        if (!mReady) return false;
        mReady = false;
        TextView ad = new TextView(mActivity);
        ad.setText("MoPub ad " + mAdUnitId);
        ad.setOnClickListener(v -> tell(l -> l.onInterstitialClicked(this)));
        mDialog = new Dialog(mActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
        mDialog.setContentView(ad);
        mDialog.setOnDismissListener(d -> {
            mDialog = null;
            tell(l -> l.onInterstitialDismissed(this));
        });
        mDialog.show();
        tell(l -> l.onInterstitialShown(this));
        return true;
    }

    public void destroy() {
        mListener = null;
        mReady = false;
        if (mDialog != null) mDialog.dismiss();
    }

    private void tell(Consumer<InterstitialAdListener> event) {
        if (mListener != null) event.accept(mListener);
    }
}
