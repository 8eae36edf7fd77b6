/*
 * Manages one MoPub interstitial per zone, built from the ad_manager string array with "zone
 * adUnitId" entries. Loading and showing run on the UI thread of mContext. Each listener callback
 * looks up the zone by its interstitial and reports it to native code with a MoPubState ordinal.
 * Failed loads are retried with a growing delay. mZone2State marks a load or retry as in progress,
 * so a second retry is not scheduled on top of it.
 */
package com.norrivik.engine.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norrivik.engine.Log;
import com.norrivik.engine.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;
import java.util.Map;

public class AdManager implements MoPubInterstitial.InterstitialAdListener {
	// Defines        
    private final int DEFAULT_MOPUB_LOAD_DELAY = 1000;
  	private final String CLASS_TAG = "[AdManager]";        
    
    // Variables
  	private Map<String, Integer>            mZone2Delay;
    private Map<String, Boolean>            mZone2State; 
    private Map<String, MoPubInterstitial>  mZone2Interstitial;
    private Activity                        mContext = null;
    
	// Native Events
	private static native boolean eventHappened(String zone, int state);
	
	/**
	 * An unknown zone, or null, finds no interstitial and yields false.
	 */
	public boolean isAvailable(String _zone) {
		MoPubInterstitial interstitial = null;
		
		for (Map.Entry<String, MoPubInterstitial> e : mZone2Interstitial.entrySet()) {
			if (e.getKey().equals(_zone)) {
				interstitial = e.getValue();
			}
		}
		
		return (interstitial != null) ? interstitial.isReady() : false;
	}
	
	public void loadAd(final String _zone) {
		Log.d(CLASS_TAG, "MoPub:loadMoPub");
		
		if ((mContext == null) || (_zone == null)) return;
        final MoPubInterstitial interstitial = mZone2Interstitial.get(_zone);
        if (interstitial == null) return;
		
		mContext.runOnUiThread(new Runnable() {
			public void run() {            		
	              try {
	                  if (!interstitial.isReady()) {
	              		// The flag is set before load() so that loadAdAsync will not schedule a
	              		// retry while this load is running.
	              		mZone2State.put(_zone, true);
	              		interstitial.load();                	
	                  }
	              } catch(final Exception _ex) {
	                  com.norrivik.engine.Error.processException("loadMoPub", _ex); 
	              }      
			}
		});
	}
	
	public void loadAdAsync(final String _zone) {
		// Returns at once for null or for zones not configured in the constructor.
		if ((_zone == null) || !mZone2State.containsKey(_zone)) return;
                
		Boolean state = mZone2State.get(_zone);
		// A retry is already pending or a load is running, so none is added.
		if (!state) {
			mZone2State.put(_zone, true);
            int delay = mZone2Delay.get(_zone);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					// The flag is cleared before loadAd, which sets it again if it starts a load.
					mZone2State.put(_zone, false);
					loadAd(_zone);
				}            		
            }, delay);
            
            // Backoff trace: the retries wait 1000, 1500, 2250, 3375 and then 5062 ms, with the
            // int cast truncating 5062.5. Growth stops once the delay reaches 600000, and it can
            // pass that limit by at most one step.
            if (delay < 600000) {
               	delay = (int)(delay * 1.5);
               	mZone2Delay.put(_zone, delay);
            }
    	}	
	}

	public void onDestroy() {
		for (Map.Entry<String, MoPubInterstitial> e : mZone2Interstitial.entrySet()) {
			e.getValue().destroy();
		}		
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial _interstitial) {
		String zone = null;
		for (Map.Entry<String, MoPubInterstitial> e : mZone2Interstitial.entrySet()) {
			if (e.getValue().equals(_interstitial)) {
				zone = e.getKey();
			}
		}
        if (zone == null) {
			Log.d(CLASS_TAG, "MoPub:onInterstitialClicked - zone is null");        	
        }
		Log.d(CLASS_TAG, "MoPub:onInterstitialClicked - " + zone);
		
		eventHappened(zone, MoPubState.CLICKED.ordinal());
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial _interstitial) {
		String zone = null;
		for (Map.Entry<String, MoPubInterstitial> e : mZone2Interstitial.entrySet()) {
			if (e.getValue().equals(_interstitial)) {
				zone = e.getKey();
			}
		}
        if (zone == null) {
			Log.d(CLASS_TAG, "MoPub:onInterstitialDismissed - zone is null");        	
        }        	
		Log.d(CLASS_TAG, "MoPub:onInterstitialDismissed - " + zone);
        
		eventHappened(zone, MoPubState.DISMISSED.ordinal());

		// Starts loading the next ad straight away so the zone can show again.
		loadAd(zone);
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial _interstitial, MoPubErrorCode _errorCode) {
		String zone = null;
		for (Map.Entry<String, MoPubInterstitial> e : mZone2Interstitial.entrySet()) {
			if (e.getValue().equals(_interstitial)) {
				zone = e.getKey();
			}
		}
        if (zone == null) {
			Log.d(CLASS_TAG, "MoPub:onInterstitialFailed - zone is null");        	
        }        	
		Log.d(CLASS_TAG, "MoPub:onInterstitialFailed - " + zone);
				
		eventHappened(zone, MoPubState.FAILED.ordinal());

		// Clearing the flag lets loadAdAsync schedule the retry.
		mZone2State.put(zone, false);
		
		loadAdAsync(zone);
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial _interstitial) {
		String zone = null;
		for (Map.Entry<String, MoPubInterstitial> e : mZone2Interstitial.entrySet()) {
			if (e.getValue().equals(_interstitial)) {
				zone = e.getKey();
			}
		}
        if (zone == null) {
			Log.d(CLASS_TAG, "MoPub:onInterstitialLoaded - zone is null");        	
        }        
        
		Log.d("engine", "MoPub:MonInterstitialLoaded: loaded");
				
		eventHappened(zone, MoPubState.LOADED.ordinal());
		
		// A successful load resets the backoff, so the next failure waits 1000 ms again.
		mZone2Delay.put(zone, DEFAULT_MOPUB_LOAD_DELAY);
		mZone2State.put(zone, false);
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial _interstitial) {
		String zone = null;
		for (Map.Entry<String, MoPubInterstitial> e : mZone2Interstitial.entrySet()) {
			if (e.getValue().equals(_interstitial)) {
				zone = e.getKey();
			}
		}  
        if (zone == null) {
			Log.d(CLASS_TAG, "MoPub:onInterstitialShown - zone is null");        	
        }                
		Log.d("engine", "MoPub:onInterstitialShown");
				
		eventHappened(zone, MoPubState.SHOWN.ordinal());		
	}		
	
	public AdManager(Activity _context) {
		super();
		
		mContext = _context;
		
		mZone2Delay = new HashMap<String, Integer>();
		mZone2State = new HashMap<String, Boolean>();
		mZone2Interstitial = new HashMap<String, MoPubInterstitial>();        			
		// Each entry is split on single spaces into a zone and an ad unit id. An entry without a
		// space throws ArrayIndexOutOfBoundsException. A repeated zone replaces the earlier entry
		// in all three maps.
		String[] adUnits = mContext.getResources().getStringArray(R.array.ad_manager);
		for (String s : adUnits) {
			String[] settings = s.split(" ");
			String zone = settings[0];
			String adUnitId = settings[1];
			
			MoPubInterstitial controller = new MoPubInterstitial(_context, adUnitId);
			controller.setInterstitialAdListener(this);
						
			mZone2Delay.put(zone, DEFAULT_MOPUB_LOAD_DELAY);
			mZone2Interstitial.put(zone, controller);
			mZone2State.put(zone, false);
		}
	}
	
	public void setContext(Activity _context) {
		// Only changes which activity runs the UI-thread work. Existing interstitials keep the
		// activity they were built with.
		mContext = _context;
	}
	
	public void showAd(final String _zone) {
		Log.d(CLASS_TAG, "MoPub:showMoPub");
		
		if ((mContext == null) || (_zone == null)) return;
        final MoPubInterstitial interstitial = mZone2Interstitial.get(_zone);
        if (interstitial == null) return;
        
		mContext.runOnUiThread(new Runnable() {
			public void run() {
	            try {
	                if (interstitial.isReady()) {
	                    interstitial.show();
	                } else {
	                	// When the ad is not ready, a load starts instead, and native code learns
	                	// of it through the LOADED event.
	                	loadAd(_zone);
	                }
	            } catch (Exception _ex) {
	                com.norrivik.engine.Error.processException("showMoPub", _ex);
	            }			
			}
		});
	}
	
	/**
	 * The ordinal is what eventHappened receives, so reordering these constants changes the
	 * numbers the native side sees.
	 */
	enum MoPubState {
		NOT_LOADED,
		LOADED,
		FAILED,
		SHOWN,
		CLICKED,
		DISMISSED
	}
}
