/*
 * Bridges game ad requests to the Chartboost SDK. The constructor reads the app id and signature
 * from resources and builds a table from in-game screen names to Chartboost location names. The
 * Activity lifecycle methods forward to the matching SDK calls, and onCreate must run first
 * because it starts the SDK with those credentials. showInterstitial translates a screen name,
 * shows a cached ad on the UI thread when one exists, and then requests the next one so the
 * location stays pre-cached between calls.
 */
package com.norrivik.engine.ads.adapter;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.norrivik.engine.R;

import java.util.HashMap;
import java.util.Map;

public class ChartboostAdapter
{

	/* Chartboost subscription keys */
	final private String mAppId;
	final private String mSignature;
	
	private Activity mContext	= null;

	// mapping between in-game screens and Chartboost ones
	private Map<String, String> mChartboostIdMapping = new HashMap<String, String>();

	public ChartboostAdapter(Activity context)
	{
		mContext = context;

		mAppId	   = context.getResources().getString(R.string.chartboost_app_id);
		mSignature = context.getResources().getString(R.string.chartboost_signature);

		mChartboostIdMapping.put("norrivik",			"IAP Store");
		mChartboostIdMapping.put("MainMenu",		"Main Menu");
		mChartboostIdMapping.put("StartLevel",		"Level Start");
		mChartboostIdMapping.put("Achievements",	"Achievements");
		mChartboostIdMapping.put("GameOver",		"Game Over");
		mChartboostIdMapping.put("GameScreen",		"Game Screen");
		mChartboostIdMapping.put("HomeScreen",		"Home Screen");
		mChartboostIdMapping.put("ItemStore",		"GItem Store");
		mChartboostIdMapping.put("LeaderBoard",		"Leaderboard");
		mChartboostIdMapping.put("LevelComplete",	"Level Complete");
		mChartboostIdMapping.put("Pause",			"Pause");
		mChartboostIdMapping.put("Quests",			"Quests");
		mChartboostIdMapping.put("Quit", 			"Quit");
		mChartboostIdMapping.put("Settings", 		"Settings");
		mChartboostIdMapping.put("Startup", 		"Startup");
		mChartboostIdMapping.put("TurnComplete", 	"Turn Complete");
	}

	public void onCreate()
	{
		if (mContext != null)
		{
			// init Chartboost
			Chartboost.startWithAppId(mContext, mAppId, mSignature);
			
			Chartboost.onCreate(mContext);
		}
	}
	
	public void onDestroy()
	{
		Chartboost.onDestroy(mContext);
	}
	
	public void onStart()	
	{ 
		Chartboost.onStart(mContext);
		
		// provide location pre-caching
		String cbLocation = mChartboostIdMapping.get("norrivik");
		Chartboost.cacheInterstitial(cbLocation);
	}
	
	public void onStop()	
	{ 
		Chartboost.onStop(mContext);
	}

	public boolean onBackPressed()
	{
		return Chartboost.onBackPressed();
	}

	public boolean showInterstitial(String location)
	{
		
		// Stays false when the location is null or unknown, when nothing is cached for it, or when
		// an exception is thrown before the show is posted.
		boolean res = false;
		try
		{
			if (location == null) return false;

			final String cbLocation = mChartboostIdMapping.get(location);
			if (cbLocation == null) return res;

			if(Chartboost.hasInterstitial(cbLocation))
			{
				mContext.runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 Chartboost.showInterstitial(cbLocation);
					 }
					});
				res = true;
			}
			// provide location pre-caching
			Chartboost.cacheInterstitial(cbLocation);
		}
		catch (Exception exc)
		{
			com.norrivik.engine.Error.processException("chartboostShowInterstitial", exc);
		}
		return res;
	}
}
