/*
 * Stand-in for MoPub's com.mopub.mobileads.MoPubView, the banner view (the MoPub SDK is not served
 * by Maven Central). loadAd() asks MoPubErrorCode.check and, later on the main thread, either puts
 * the ad in the view (a tap on it is a click) or reports the failure. It never refreshes by itself.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        /**
         * Never called by this stub; MoPub calls it when a rich-media banner expands.
         */
        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private BannerAdListener mListener;

    public MoPubView(Context context) {
        this(context, null);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mListener = listener;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        // this stand-in loads only when asked
    }

    public void loadAd() {
        final MoPubErrorCode error = MoPubErrorCode.check(getContext(), mAdUnitId);
        mMain.post(() -> {
            removeAllViews();
            if (error == null) {
                TextView ad = new TextView(getContext());
                ad.setText("MoPub banner " + mAdUnitId);
                ad.setOnClickListener(v -> {
                    if (mListener != null) mListener.onBannerClicked(this);
                });
                addView(ad);
            }
            if (mListener == null) return;
            if (error == null) mListener.onBannerLoaded(this);
            else mListener.onBannerFailed(this, error);
        });
    }

    public void destroy() {
        mListener = null;
        removeAllViews();
    }
}
