/*
 * Links the app to a Parse backend, using the device id as both username and password. initParse
 * must run first. It reads the app and client ids from resources, starts an async login (signing
 * up when the user is not found), looks up the Profile object id when none was passed, sets a
 * public-read default ACL and marks the class initialized. logEvent, logEventWithParams and
 * saveProfile do nothing until isInitialized is set. profileObjectId and savingProfile are static
 * state shared between saveProfile and the async callbacks that finish it.
 */
package com.norrivik.engine.parse;

import com.norrivik.engine.EngineApp;
import com.norrivik.engine.Log;
import com.norrivik.engine.R;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParseDelegate {
	
	protected static final String TAG = "ParseDelegate";
	
	
	/**
	 * Parse object id of this device's Profile row. It is set from initParse's argument or filled
	 * in later by an async lookup on deviceId.
	 */
	private static String profileObjectId = null;
	
	private static boolean isInitialized = false;

	/**
	 * True while a profile save is in flight. saveProfile calls made while it is set are dropped,
	 * not queued.
	 */
	private static boolean savingProfile = false;

	public static void initParse(String _profileObjectId) {
		
		profileObjectId = _profileObjectId;
		
		EngineApp app = EngineApp.getApp();

		final String appId = app.getResources().getString(R.string.parseAppId);
		final String clientId = app.getResources().getString(R.string.parseClientId);

		// With either resource id empty, nothing is initialized and isInitialized stays false, so
		// every later logging or save call becomes a no-op.
		if (appId != null && !appId.isEmpty() && clientId != null && !clientId.isEmpty()) {
			Parse.initialize(app.getApplicationContext(), appId, clientId);

			final String deviceId = EngineApp.getDeviceId_2();
			
			ParseUser.logInInBackground(deviceId, deviceId, new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException e) {
					if (e != null) {
						Log.e(TAG, e.getMessage());
						// OBJECT_NOT_FOUND is treated as no account for this device, so a new user
						// is signed up with the same credentials. Other login errors are only
						// logged.
						if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
							ParseUser newUser = new ParseUser();
							newUser.setUsername(deviceId);
							newUser.setPassword(deviceId);
							newUser.setEmail(deviceId + "@players.example");

							newUser.signUpInBackground(new SignUpCallback() {
								@Override
								public void done(ParseException e) {
									if (e != null) {
										Log.e(TAG, e.getMessage());
									}

								}
							});
						}
					}
				}
			});	
			
			// This lookup runs alongside the login and completes asynchronously. profileObjectId
			// may still be null when saveProfile is first called, in which case saveProfile does
			// its own lookup.
			if (profileObjectId == null || profileObjectId.isEmpty()) { // no profileObjectId is set - looking for one
				ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Profile");
				query.whereEqualTo("deviceId", deviceId);
				
				query.getFirstInBackground(new GetCallback<ParseObject>() {
					public void done(ParseObject object, ParseException e) {
						if (object != null) {
							profileObjectId = object.getObjectId();
						} else if ( e != null)
							Log.e(TAG, e.getMessage());
					}
				});					
			} 
			
			ParseACL defaulACL = new ParseACL();
			defaulACL.setPublicReadAccess(true);
			// The second argument also grants the current user access on each new object, on top
			// of public read.
			ParseACL.setDefaultACL(defaulACL, true);

			ParseAnalytics.trackAppOpened(null);
			
			// Set as soon as the async calls are started, not when the login completes.
			isInitialized = true;
		}
	}

	
	public static void resume() {
		final String deviceId = EngineApp.getDeviceId_2();
		// Logs in again only when no user is cached or the cached username is not this device id.
		// Unlike initParse, the sign-up branch runs only when no user came back.
		if (ParseUser.getCurrentUser() == null || !ParseUser.getCurrentUser().getUsername().equals(deviceId)) {
			ParseUser.logInInBackground(deviceId, deviceId, new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException e) {
					if (user == null && e != null) {
						if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
							ParseUser newUser = new ParseUser();
							newUser.setUsername(deviceId);
							newUser.setPassword(deviceId);
							newUser.setEmail(deviceId + "@players.example");

							newUser.signUpInBackground(new SignUpCallback() {
								@Override
								public void done(ParseException e) {
									if (e != null) {
										Log.e(TAG, e.getMessage());
									}

								}
							});
						}
					}
				}
			});
			
		}
	}
	
	public static void logEvent(String eventId) {
		if (isInitialized) {
			Map<String, String> data = new HashMap<String, String>();
			data.put("deviceId", EngineApp.getDeviceId_2());
			ParseAnalytics.trackEvent(eventId, data);
		} 
	}
	
	public static void logEventWithParams(String eventId, Object params) {
		if (isInitialized) {
			Map<String, String> data = null;
			if (params != null && params instanceof HashMap<?, ?>) {
				// A HashMap argument is used as is, so the caller's own map receives the deviceId
				// entry.
				data	= (HashMap<String, String>)params;
			} else {
				data = new HashMap<String, String>();
			}
			data.put("deviceId", EngineApp.getDeviceId_2());

			ParseAnalytics.trackEvent(eventId, data);
			
		} 
	}
	
	public static void saveProfile(Object params) {
		// Example: two quick calls. The first sets savingProfile, and the second returns at once
		// without saving.
		if (isInitialized && !savingProfile) {

			savingProfile  = true;
			
			final String deviceId = EngineApp.getDeviceId_2();
			
			Map<String, String> data = null;
			if (params != null && params instanceof HashMap<?, ?>) {
				data	= (HashMap<String, String>)params;
			} else {
				data = new HashMap<String, String>();
			}
			data.put("deviceId", deviceId);

			// With a known object id the existing Profile row is updated directly. Otherwise the
			// row is first looked up by deviceId.
			if (profileObjectId != null && !profileObjectId.isEmpty()) {
				sendProfile(data, profileObjectId);					
			} else {// no profileObjectId is set - looking for one
				ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Profile");
				query.whereEqualTo("deviceId", deviceId);

				final Map<String, String> map = data;

				query.getFirstInBackground(new GetCallback<ParseObject>() {
					public void done(ParseObject object, ParseException e) {
						if (object != null) {
							profileObjectId = object.getObjectId();
							sendProfile(map, profileObjectId);
						} else if ( e != null) {
							if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
								// No row exists, so sendProfile creates one. Its new id is not
								// stored in profileObjectId, so the next save looks it up again by
								// deviceId.
								sendProfile(map, null);
							} else {
								// Other lookup errors end the save here, clearing the flag so a
								// later call can try again.
								savingProfile = false;
							}
							Log.e(TAG, e.getMessage());
						}
					}
				});
			}
		}
		
	}
	

	private static void sendProfile(Map<String, String> data, String objectId) {
		ParseObject obj = new ParseObject("Profile");
		// A null objectId makes saveInBackground create a new Profile row. A non-null id updates
		// that row.
		obj.setObjectId(objectId);

		// Every map entry, deviceId included, becomes a field of the Profile object.
		Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pair = it.next();
			obj.put(pair.getKey(), pair.getValue());
		}

		obj.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException ex) {
				if (ex != null) {
					Log.e(TAG, ex.getMessage());
				}
				// The flag is cleared whether the save succeeded or failed.
				savingProfile = false;
			}
		});

	}

	
}
