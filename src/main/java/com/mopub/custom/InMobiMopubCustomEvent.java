/*
 * Wraps MoPub banner and interstitial ads for one activity. onCreate binds the view found by
 * R.id.bannerview to the banner ad unit and loads one ad. refreshAd requests the next banner, and
 * getInterstitialAd builds and loads a fresh interstitial. Both ad unit ids come from string
 * resources, and setup stops when an id is empty. onDestroy releases whichever ads exist.
 */
package com.mopub.custom;

import android.app.Activity;
import android.content.res.Resources;

import com.norrivik.engine.R;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class InMobiMopubCustomEvent {

    private MoPubView mMopubBannerView;
    private MoPubInterstitial mMopubInterstitialView;
    private MoPubInterstitial mInterstitial;

    public void onCreate(Activity activity, MoPubView.BannerAdListener listener) {
        if(activity == null ||listener==null)
            return;
        Resources resources = activity.getResources();
        String adUnitId = resources.getString(R.string.mopub_inmobi_banner_ad_unit_id);
        if (adUnitId == null || adUnitId.length() == 0)
            return;
        mMopubBannerView = (MoPubView)activity.findViewById(R.id.bannerview);
        mMopubBannerView.setAdUnitId(adUnitId);
        mMopubBannerView.setBannerAdListener(listener);
        // With auto-refresh off, a new banner arrives only when refreshAd calls loadAd again.
        mMopubBannerView.setAutorefreshEnabled(false);
        mMopubBannerView.loadAd();

    }


    public void onDestroy() {
        if (mMopubBannerView != null) {
            mMopubBannerView.destroy();
        }
        if(mMopubInterstitialView != null){
            mMopubInterstitialView.destroy();
        }
    }

    public void getInterstitialAd(Activity activity, MoPubInterstitial.InterstitialAdListener listener){
        if(activity == null || listener == null)
            return;

        Resources resources = activity.getResources();
        String adUnitId = resources.getString(R.string.mopub_inmobi_interstitial_ad_unit_id);
        if(adUnitId == null || adUnitId.length() == 0)
            return;
        // Any earlier interstitial is destroyed before it is replaced, so at most one is held.
        if (mMopubInterstitialView != null)
            mMopubInterstitialView.destroy();
        mMopubInterstitialView = new MoPubInterstitial(activity, adUnitId);
        mMopubInterstitialView.setInterstitialAdListener(listener);
        mMopubInterstitialView.load();
    }


    /**
     * Call only after onCreate has set mMopubBannerView.
     */
    public void refreshAd(){
        mMopubBannerView.loadAd();
    }

}
