/*
 * Tells native code how a game's installed version compares with its market listing. The
 * constructor loads a string-array resource into two maps, one from game name to package name and
 * one back again. Both maps are written only there and are read later by lookups, worker threads
 * and callbacks. getAppCurrentVersion reads the installed versionCode through PackageManager.
 * getAppVersionFromMarketAsync starts a thread that queries the market by package name. That
 * thread posts the listed and installed versions to eventAppVersion on the GL thread.
 */
package com.norrivik.engine.verifierAppVersion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Log;
import com.norrivik.engine.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifierAppVersion {
	
	public VerifierAppVersion(EngineActivity _activity)
	{
		mEngineActivity = _activity;
		if(mEngineActivity == null)
			Log.e("VerifierAppVersion", "mEngineActivity == null");
		
		// each entry is "<game name> <package name>"
		String[] packages_array =	_activity.getResources().getStringArray(R.array.packages_map);
		for(String item : packages_array) {
			// The split happens at the first space, so "hero com.x.hero" maps "hero" to
			// "com.x.hero". An entry without a space gives -1, and the substring call then throws,
			// which stops construction.
			int place = item.indexOf(" ");
			String name_app = item.substring(0, place);
			String package_name = item.substring(place + 1,item.length());
			// When names or packages repeat, the later entry overwrites the earlier one in the
			// matching map.
			m_game_name_to_package_name.put(name_app, package_name);
			m_package_name_to_game_name.put(package_name, name_app);
		}
	}
	
	public int getAppCurrentVersion(String _game_name)
	{
		// Zero is returned for an unknown game, a missing activity or context, or an app that is
		// not installed, so callers cannot tell these cases apart.
		int result = 0;
		if(!m_game_name_to_package_name.containsKey(_game_name))
			return result;

		if(mEngineActivity == null) {
			Log.e("VerifierAppVersion", "mEngineActivity == null");
			return result;
		}
		Context context = mEngineActivity.getApplicationContext();
		if (context == null)
			return result;
		
		PackageManager pm = context.getPackageManager();

		// NameNotFoundException is thrown when the app is not installed on the device
		try {
			PackageInfo package_info = pm.getPackageInfo(m_game_name_to_package_name.get(_game_name), PackageManager.GET_ACTIVITIES);
			result = package_info.versionCode;
		} catch (Exception e) {}
		            
		return result;        
	}
	
	/**
	 * Each call starts a new thread. There is no return value, and the only result is the later
	 * eventAppVersion call.
	 */
	public void getAppVersionFromMarketAsync(String _game_name)
	{
		try {
			RunnableGetVersion runnable = new RunnableGetVersion(_game_name);		
			Thread thread = new Thread(runnable);
			thread.start(); 
		}
		catch (Exception e)
		{
			Log.e("VerifierAppVersion.getAppVersionFromMarketAsync", e.toString());
		}
	}
	
	private EngineActivity mEngineActivity = null;	
	
	Map<String, String> m_game_name_to_package_name = new HashMap<String, String>(); 
	Map<String, String> m_package_name_to_game_name = new HashMap<String, String>();
	
	private class RunnableGetVersion implements Runnable {
		
		String m_game_name;
		
		RunnableGetVersion(String _game_name)
		{
			m_game_name = _game_name;
		}

	    public void run() {
	    	try
	    	{	    		
		    	if(mEngineActivity == null) 
		    		Log.e("VerifierAppVersion", "mEngineActivity == null");

		    	Context context = mEngineActivity.getApplicationContext();
	    		if(context == null)
		    		return;
	        	
	    		if(!m_game_name_to_package_name.containsKey(m_game_name))
	    		{
	    			Log.e("getAppVersionFromMarketAsync not found key: ", m_game_name);
	    			return;
	    		}
	    		
	        	// The market is searched with "pname: " followed by the mapped package name.
	        	String query =  "pname: " + m_game_name_to_package_name.get(m_game_name);
	        	final MarketSession session = new MarketSession();
	        	session.login("market-account@mail.example", "PASSWORD_PLACEHOLDER");
	        	
				// The session needs this device id before the request is built. Without it the
				// thread ends and no event is sent.
				final String android_id = getGtalkAndroidId(context);
				if (android_id == null) {
					Log.d("EngineActivity.getGtalkAndroidId", "android_id == null");
					return;
				}
				session.getContext().setAndroidId(android_id);
			        	             
	        	// Up to ten entries are requested, but the callback reads only the first one.
	        	Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder()
	        	                                                        .setQuery(query)
	        	                                                        .setStartIndex(0).setEntriesCount(10)
	        	                                                        .setWithExtendedInfo(true)
	        	                                                        .build();
	        	        
	        	session.append(appsRequest, new MarketSession.Callback<Market.AppsResponse>() {
	        		@Override
	        		public void onResult(Market.ResponseContext context, Market.AppsResponse response) {
	        			
	        			if(response == null)
	        				return;
	        		
	        			List<Market.App> app_list = response.getAppList();
	        			
	
	        			if(app_list == null)
	        				return;
	        			if(app_list.isEmpty())
	        				return;
	        				
	        			final Market.App app_settings = app_list.get(0);
	        			if(app_settings == null)
	        				return;
	        			
	        			String package_name = app_settings.getPackageName();
	        			
	        			// The first result is mapped back through its own package name. A first
	        			// hit for an unlisted package is dropped, and the log shows the requested
	        			// game name rather than that package.
	        			if(!m_package_name_to_game_name.containsKey(package_name))
	        			{
	            			Log.e("getAppVersionFromMarketAsync not found key: ", m_game_name);
	            			return;
	            		}        			
	        			final String game_name = m_package_name_to_game_name.get(package_name);
	        			
	        			mEngineActivity.runOnGLThread(new Runnable() { 
	            		    public void run() {
	            		    	// The installed version is read on the GL thread just before the
	            		    	// native call. It is passed as 0 when the app is absent.
	            		    	eventAppVersion(game_name, app_settings.getVersionCode(), getAppCurrentVersion(game_name));
				        	}
				        });	        			
	        		}
	        	});
	        	session.flush();
	    	}
	    	catch(Exception e) {
	    		Log.e("VerifierAppVersion.getAppVersionFromMarketAsync", e.toString());
	    	}
	    }
	}		

	private static native void eventAppVersion(String game_name, int version_from_google_play_market, int current_version);
	
    //get Google SVC android id
    private final static Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
    private final static String ID_KEY = "android_id";
    /**
     * Queries the services provider with "android_id" as the selection argument and reads the
     * second column as a decimal number. It returns that number in hex, so "255" becomes "ff". It
     * returns null when there is no row, when there are fewer than two columns or when the value
     * is not numeric. The cursor is closed in every case that reaches the try block.
     */
    private static String getGtalkAndroidId(Context ctx) {
        String[] params = { ID_KEY };
        Cursor c = ctx.getContentResolver().query(URI, null, null, params, null);

        try {
            if (!c.moveToFirst() || c.getColumnCount() < 2)
                return null;

            return Long.toHexString(Long.parseLong(c.getString(1)));
        } catch (NumberFormatException e) {
            return null;
        } finally {
            c.close();
        }
    }    
}
