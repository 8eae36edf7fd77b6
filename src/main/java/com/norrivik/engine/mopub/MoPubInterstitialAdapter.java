/*
 * Wraps a MoPub interstitial so the game can show or load it from any thread and learn its
 * lifecycle through a native callback. showMoPub and loadMoPub post their work to the Activity's
 * UI thread. A failed load goes through loadMoPubAsync, which schedules a retry on the main looper
 * with a growing delay, and a successful load resets that delay. The listener reports every ad
 * event to native code as a MoPubState ordinal, and after a dismissal it loads again so another ad
 * is ready.
 */
package com.norrivik.engine.mopub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norrivik.engine.Log;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialAdapter extends MoPubInterstitial
{	
	private final int DEFAULT_MOPUB_LOAD_DELAY = 1000;
	
	private Activity mContext = null;
	/**
	 * Set while a load or a scheduled retry is pending; loadMoPubAsync checks it so repeated
	 * failures cannot stack several pending retries.
	 */
	private boolean mIsLoadingMopub = false;
	
	private int		mLoadingMopubDelay = DEFAULT_MOPUB_LOAD_DELAY;
	
	public MoPubInterstitialAdapter(Activity activity, String id)
	{
		super(activity, id);
		
		mContext = activity;
		
		setInterstitialAdListener(new MoPubInterstitialAdListener());
	}
	
	public void setContext(Activity context)
	{
		mContext = context;
	}
	
	public void showMoPub()
	{
		Log.d("engine", "MoPub:showMoPub");
		
		if (mContext != null)
			mContext.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (isReady())
							show();
						else
							loadMoPub();			
					}
					catch (Exception ex)
					{
						com.norrivik.engine.Error.processException("showMoPub", ex);
					}
				}
			});
	}
	
	public void loadMoPub()
	{
		Log.d("engine", "MoPub:loadMoPub");
		
		if (mContext != null)
			mContext.runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						// Skips the request when an ad is already loaded, so repeated calls do not
						// replace a ready ad.
						if (!isReady())
						{
							mIsLoadingMopub = true;
							load();
						}
					}
					catch (Exception ex)
					{
						com.norrivik.engine.Error.processException("loadMoPub", ex);
					}
				}
			});
	}

	public void loadMoPubAsync()
	{
		if (!mIsLoadingMopub)
		{
			mIsLoadingMopub = true;
			// The retry runs after the current delay, which then grows by half and is truncated to
			// an int: 1000, 1500, 2250, 3375, 5062 ms and so on. Growth stops once the delay
			// reaches ten minutes, and onInterstitialLoaded sets it back to 1000.
			new Handler(Looper.getMainLooper()).postDelayed
				(
						new Runnable()
						{
							@Override
							public void run()
							{
								mIsLoadingMopub = false;
								loadMoPub();
							}
						},				
						mLoadingMopubDelay	
				);				

			// back off up to 10 minutes between retries
			if (mLoadingMopubDelay < 10 * 60 * 1000)
				mLoadingMopubDelay *= 1.5;
		}
	}
	
	/**
	 * Implemented natively; receives the ordinal of a MoPubState, so reordering the enum constants
	 * changes the numbers the native side gets.
	 */
	private static native boolean eventHappened(int operationEvent);
	
	//=======================================================

	enum MoPubState
	{
		NOT_LOADED,
		LOADED,
		FAILED,
		SHOWN,
		CLICKED,
		DISMISSED
	}
	
	public class MoPubInterstitialAdListener implements InterstitialAdListener
	{
		/*
		 * (non-Javadoc)
		 * @see com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener#onInterstitialClicked(com.mopub.mobileads.MoPubInterstitial)
		 */
		@Override
		public void onInterstitialClicked(MoPubInterstitial _interstitial)
		{
			Log.d("engine", "MoPub:onInterstitialClicked");
			eventHappened(MoPubState.CLICKED.ordinal());
		}

		@Override
		public void onInterstitialDismissed(MoPubInterstitial interstitial)
		{			
			Log.d("engine", "MoPub:onInterstitialDismissed");

			eventHappened(MoPubState.DISMISSED.ordinal());
			loadMoPub();
		}

		@Override
		public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
		{			
			Log.d("engine", "MoPub:onInterstitialFailed");
			eventHappened(MoPubState.FAILED.ordinal());
			
			// Cleared before loadMoPubAsync so the retry is scheduled even though the failed load
			// left the flag set.
			mIsLoadingMopub = false;
			loadMoPubAsync();	
		}

		@Override
		public void onInterstitialLoaded(MoPubInterstitial interstitial)
		{		
			Log.d("engine", "MoPub:MonInterstitialLoaded: loaded");
		
			eventHappened(MoPubState.LOADED.ordinal());
			mLoadingMopubDelay = DEFAULT_MOPUB_LOAD_DELAY;
			mIsLoadingMopub = false;
		}
		
		@Override
		public void onInterstitialShown(MoPubInterstitial interstitial)
		{
			Log.d("engine", "MoPub:onInterstitialShown");
		
			eventHappened(MoPubState.SHOWN.ordinal());
		}
	}
}
