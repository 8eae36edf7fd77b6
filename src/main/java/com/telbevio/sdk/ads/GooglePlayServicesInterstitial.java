/*
 * Adapts a Google Mobile Ads interstitial to BaseInterstitialAdapter. loadInterstitial stores the
 * caller's listener, builds the ad from the "adUnitID" server extra and starts loading. Ad events
 * go to an AdListenerAdapter bound to this adapter, which can read the listener back through
 * getListener. showInterstitial and destroy act on the ad made by the last load, so a load must
 * come first.
 */
package com.telbevio.sdk.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telbevio.sdk.AdapterErrorCode;
import com.telbevio.sdk.AdListenerAdapter;
import com.telbevio.sdk.BaseInterstitialAdapter;
import com.telbevio.sdk.InterstitialListener;

import java.util.Map;

public class GooglePlayServicesInterstitial extends BaseInterstitialAdapter {

	private InterstitialAd interstitialAd;
	
	private InterstitialListener interstitialListener;

	/**
	 * Gets the listener of the given interstitial.
	 */
	public static InterstitialListener getListener(GooglePlayServicesInterstitial interstitial) {
		// Null until loadInterstitial has run once.
		return interstitial.interstitialListener;
	}

	@Override
	protected final void loadInterstitial(final Context context,
			final InterstitialListener listener,
			final Map<String, Object> localExtras,
			final Map<String, String> serverExtras) {
		// Stored before the extras check so the failure branch below can report through it.
		interstitialListener = listener;

		// Set AdUnitId
		if (serverExtras.containsKey("adUnitID")) {
			String adUnitId = serverExtras.get("adUnitID");
			interstitialAd = new InterstitialAd(context);
			interstitialAd.setAdListener(new AdListenerAdapter(this));
			interstitialAd.setAdUnitId(adUnitId);

			// Configure request
			AdRequest request = new AdRequest.Builder().build();

			// Load ad
			interstitialAd.loadAd(request);
		} else {
			// Without an ad unit id no ad object is created, and the listener gets a configuration
			// error at once.
			interstitialListener.onInterstitialFailed(AdapterErrorCode.ADAPTER_CONFIGURATION_ERROR);
		}
	}

	@Override
	protected final void showInterstitial() {
		// A call before loading completes only logs, and the listener hears nothing.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			Log.d("MoPub", "Tried to show a Google Play Services interstitial ad before it finished loading. Please try again.");
		}
	}

	@Override
	protected final void destroy() {
		// Detaching the listener keeps late ad events from reaching this adapter; the ad is null
		// if no ad unit id was ever given.
		if (interstitialAd != null)
			interstitialAd.setAdListener(null);
	}

}
