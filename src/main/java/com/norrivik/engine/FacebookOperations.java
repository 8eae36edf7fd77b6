/*
 * Connects native engine code to the Facebook Android SDK. Most entry points first check for an
 * active, opened session. They then build a Graph or FQL request, or a web dialog, and hand it to
 * the UI thread through Helpers, the activity's handler or runOnUiThread. Results go back to
 * native code on the GL thread through NativeDelegate, carrying the caller's user_data and
 * callback values unchanged. In this file the static page id, name and link are written only by
 * facebookGetGroupInfo, and the like, request, invite and post paths read them. The dialog and
 * like paths fall back to facebookLogin when no session is open, while the lookups simply return
 * without answering.
 */
package com.norrivik.engine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.norrivik.facebook.NativeDelegate;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static; per-call state comes from the active session and the EngineActivity
 * singleton.
 */
class FacebookOperations {
	/**
	 * Handed to the open request that facebookLogin builds for a session not yet opened or closed.
	 */
	static final List<String> READ_PERMISSIONS = Arrays.asList(
			"user_likes", 
			"email", 
			"read_stream", 
			"user_games_activity", 
			"friends_games_activity",
			"public_profile", 
			"user_friends");

	static final List<String> PUBLISH_PERMISSIONS = Arrays.asList(
			"publish_actions", 
			"manage_notifications");

	/**
	 * Shared page details, written from a request callback in facebookGetGroupInfo and read later
	 * on other threads; until that call succeeds they keep their default null.
	 */
	protected static String mFacebookPageId;
	protected static String mFacebookPageLink;
	protected static String mFacebookPageName;


	/**
	 * Delegates unchanged to the same-named method of com.norrivik.facebook.FacebookOperations.
	 */
	public static void facebookSetUserScore(String user_facebook_id, int score, int user_data, int callback) {
		com.norrivik.facebook.FacebookOperations.facebookSetUserScore(user_facebook_id, score, user_data, callback);
	}

	/**
	 * Queries the friends of an id with FQL and reports them through OnGetUserFriends with status
	 * 0 and rows, or status 1 and null. Without an open session nothing is sent and the callback
	 * is never invoked.
	 */
	public static void getUserFriends(final String user_facebook_id, final int user_data, final int callback) {
		try {
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				final EngineActivity me = EngineActivity.getInstance();
				Bundle params = new Bundle();
				// An empty id selects the session user through me(); for the id 123 the inner
				// query reads WHERE uid1 = 123.
				String q = String.format("SELECT uid, name, is_app_user, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = %s)", user_facebook_id.length() > 0 ? user_facebook_id : "me()");
				params.putString("q", q);
				Request request = new Request(session,
					"/fql",
					params,
					null, 
					new Request.Callback() {
	                    public void onCompleted(Response response) {
	                    	try	{
								boolean isErrorState = true;
								FacebookRequestError facebookError = response.getError();
								isErrorState = facebookError != null;
								if (!isErrorState) {
									
									GraphObject result = response.getGraphObject();
									if (result != null) {
										// Each element of data becomes a row of uid, name and
										// pic_square; is_app_user is selected but not copied. A
										// missing key makes getString throw, which the catch below
										// turns into status 1.
										JSONArray data = (JSONArray)result.getProperty("data");
										int len = data.length();
										// An empty friend list gives a zero-length array that is
										// still reported with status 0.
										final Object[][] res = new Object[len][3];
										for (int i = 0; i < len; i++) {
											JSONObject obj = data.getJSONObject(i);
											res[i][0] = obj.getString("uid");
											res[i][1] = obj.getString("name");
											res[i][2] = obj.getString("pic_square");
										}
										// Native code is invoked on the GL thread, not on the
										// thread running the SDK callback; res is final so the
										// Runnable can capture it.
										me.runOnGLThread(new Runnable() {
											public void run() {
												NativeDelegate.OnGetUserFriends(0, user_facebook_id, user_data, callback, res);
											}});
									}
									else isErrorState = true;
								}
								// Logs the SDK error type and message when one exists, then
								// reports status 1 with null rows.
								if (isErrorState) {
									if (facebookError != null) {
										Log.d("engine", facebookError.getErrorType());
										Log.d("engine", facebookError.getErrorMessage());
									}
									me.runOnGLThread(new Runnable() {
										public void run() {
											NativeDelegate.OnGetUserFriends(1, user_facebook_id, user_data, callback, null);
										}});
								}
								
	                    	}
	                    	catch (Exception exc)
	                    	{
	                    		// A parsing failure is also reported as status 1, so a completed
	                    		// request whose result could not be read still reaches native
	                    		// code.
	                    		Error.processException(exc);
								me.runOnGLThread(new Runnable() {
									public void run() {
										NativeDelegate.OnGetUserFriends(1, user_facebook_id, user_data, callback, null);
									}});
	                    	}
	                    }});
				// Results arrive only through the callback above; this method itself returns
				// nothing to the caller.
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
		catch (Exception exc)
		{
			Error.processException("facebookGetUserInfo", exc);
		}
	}

	/**
	 * Same flow as getUserFriends for an explicit list of ids. user_ids is placed verbatim between
	 * the parentheses, so it must already be a comma-separated list such as 1,2,3; the same string
	 * is echoed back to OnGetAnyUsersResponse.
	 */
	public static void getAnyUsersInfo(final String user_ids, final int user_data, final int callback) {
		try {
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				final EngineActivity me = EngineActivity.getInstance();
				Bundle params = new Bundle();
				String q = String.format("SELECT uid, name, is_app_user, pic_square FROM user WHERE uid IN (%s)",  user_ids);
				params.putString("q", q);
				Request request = new Request(session,
					"/fql",
					params,
					null, 
					new Request.Callback() {
	                    public void onCompleted(Response response) {
	                    	try	{
								boolean isErrorState = true;
								FacebookRequestError facebookError = response.getError();
								isErrorState = facebookError != null;
								if (!isErrorState) {
									
									GraphObject result = response.getGraphObject();
									if (result != null) {
										JSONArray data = (JSONArray)result.getProperty("data");
										int len = data.length();
										final Object[][] res = new Object[len][3];
										for (int i = 0; i < len; i++) {
											JSONObject obj = data.getJSONObject(i);
											res[i][0] = obj.getString("uid");
											res[i][1] = obj.getString("name");
											res[i][2] = obj.getString("pic_square");
										}
										me.runOnGLThread(new Runnable() {
											public void run() {
												NativeDelegate.OnGetAnyUsersResponse(0, user_ids, user_data, callback, res);
											}});
									}
									else isErrorState = true;
								}
								if (isErrorState) {
									if (facebookError != null) {
										Log.d("engine", facebookError.getErrorType());
										Log.d("engine", facebookError.getErrorMessage());
									}
									me.runOnGLThread(new Runnable() {
										public void run() {
											NativeDelegate.OnGetAnyUsersResponse(1, user_ids, user_data, callback, null);
										}});
								}
								
	                    	}
	                    	catch (Exception exc)
	                    	{
	                    		Error.processException(exc);
								me.runOnGLThread(new Runnable() {
									public void run() {
										NativeDelegate.OnGetAnyUsersResponse(1, user_ids, user_data, callback, null);
									}});
	                    	}
	                    }});
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
		catch (Exception exc)
		{
			Error.processException("facebookGetUserInfo", exc);
		}
	}
	public static void getUserGameFriends(final String user_facebook_id, final int user_data, final int callback) {
		try {
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				final EngineActivity me = EngineActivity.getInstance();
				Bundle params = new Bundle();
				// Identical to the friends query except for the added is_app_user = 1 condition,
				// which keeps only friends who use the app.
				String q = String.format("SELECT uid, name, is_app_user, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = %s) AND is_app_user = 1", user_facebook_id.length() > 0 ? user_facebook_id : "me()");
				params.putString("q", q);
				Request request = new Request(session,
					"/fql",
					params,
					null, 
					new Request.Callback() {
	                    public void onCompleted(Response response) {
	                    	try	{
								boolean isErrorState = true;
								FacebookRequestError facebookError = response.getError();
								isErrorState = facebookError != null;
								if (!isErrorState) {
									
									GraphObject result = response.getGraphObject();
									if (result != null) {
										JSONArray data = (JSONArray)result.getProperty("data");
										int len = data.length();
										final Object[][] res = new Object[len][3];
										for (int i = 0; i < len; i++) {
											JSONObject obj = data.getJSONObject(i);
											res[i][0] = obj.getString("uid");
											res[i][1] = obj.getString("name");
											res[i][2] = obj.getString("pic_square");
										}
										me.runOnGLThread(new Runnable() {
											public void run() {
												NativeDelegate.OnGetUserGameFriends(0, user_facebook_id, user_data, callback, res);
											}});
									}
									else isErrorState = true;
								}
								if (isErrorState) {
									if (facebookError != null) {
										Log.d("engine", facebookError.getErrorType());
										Log.d("engine", facebookError.getErrorMessage());
									}
									me.runOnGLThread(new Runnable() {
										public void run() {
											NativeDelegate.OnGetUserGameFriends(1, user_facebook_id, user_data, callback, null);
										}});
								}
								
	                    	}
	                    	catch (Exception exc)
	                    	{
	                    		Error.processException(exc);
								me.runOnGLThread(new Runnable() {
									public void run() {
										NativeDelegate.OnGetUserGameFriends(1, user_facebook_id, user_data, callback, null);
									}});
	                    	}
	                    }});
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
		catch (Exception exc)
		{
			Error.processException("facebookGetUserInfo", exc);
		}
	}

	/**
	 * Reads the id, name, email and picture of one user, using the given id directly as the Graph
	 * path, and reports them through OnGetUserInfo.
	 */
	public static void facebookGetUserInfo(final String user_facebook_id, final int user_data, final int callback) {
		try
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				final EngineActivity me = EngineActivity.getInstance();
				String target = user_facebook_id;
				Bundle params = new Bundle();
				params.putString("fields", "id,name,email,picture");
				Request request = new Request(session,
					target,
					params,
					null, 
					new Request.Callback() {
	                    public void onCompleted(Response response) {
	                    	try	{
								boolean isErrorState = true;
								FacebookRequestError facebookError = response.getError();
								isErrorState = facebookError != null;
								
								if (!isErrorState) {
									GraphObject go = response.getGraphObject();
									if (go != null) {
										// A missing id or name makes toString throw on null, which
										// ends in the catch and status 1.
										final String id = go.getProperty("id").toString();
										// Only a lookup of the literal path me caches the returned
										// numeric id on the activity.
										if (user_facebook_id.equals("me")) me.mFacebookUserId = id;
										final String name = go.getProperty("name").toString();
										// The email field is absent when it is not granted or not
										// available; it is then passed on as an empty string.
										Object emailProperty = go.getProperty("email");
										final String email = emailProperty != null ? emailProperty.toString() : "";
										// The picture URL is nested as picture.data.url; a missing
										// picture object leads to an exception and status 1.
										final String pic = ((JSONObject)go.getProperty("picture")).getJSONObject("data").getString("url");
										me.runOnGLThread(new Runnable() {
											public void run() {
												NativeDelegate.OnGetUserInfo(0, user_facebook_id, user_data, callback, id, name, email, pic);
											}});
									}
									else {
										isErrorState = true;
									}
								}
								if (isErrorState) {
									if (facebookError != null) {
										Log.d("engine", facebookError.getErrorType());
										Log.d("engine", facebookError.getErrorMessage());
									}
									me.runOnGLThread(new Runnable() {
										public void run() {
											NativeDelegate.OnGetUserInfo(1, user_facebook_id, user_data, callback, null, null, null, null);
										}});
								}
	                    	}
	                    	catch (Exception exc)
	                    	{
	                    		Error.processException(exc);
								me.runOnGLThread(new Runnable() {
									public void run() {
										NativeDelegate.OnGetUserInfo(1, user_facebook_id, user_data, callback, null, null, null, null);
									}});
	                    	}
	                    }});
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
		catch (Exception exc)
		{
			Error.processException("facebookGetUserInfo", exc);
		}
	}

	/**
	 * Reads a page's id, name, link, likes and picture and reports them through OnGetGroupInfo; on
	 * success it also stores id, name and link in the shared static fields.
	 */
	public static void facebookGetGroupInfo(final String group_id, final int user_data, final int callback) {
		try
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				final EngineActivity me = EngineActivity.getInstance();
				String target = group_id;
				Bundle params = new Bundle();
				params.putString("fields", "id,name,link,likes,picture");
				Request request = new Request(session,
					target,
					params,
					null, 
					new Request.Callback() {
	                    public void onCompleted(Response response) {
	                    	try	{
								boolean isErrorState = true;
								FacebookRequestError facebookError = response.getError();
								isErrorState = facebookError != null;
								
								if (!isErrorState) {
									GraphObject go = response.getGraphObject();
									if (go != null) {
										// The static fields are set before the GL-thread callback
										// is posted, so the page details are available to the
										// other methods even if native code ignores this result.
										mFacebookPageId = go.getProperty("id").toString();
										mFacebookPageName = go.getProperty("name").toString();
										mFacebookPageLink = go.getProperty("link").toString();
										// -1 is passed to Helpers.goGetIntValue as the fallback
										// value, the same likes value that is sent on failure.
										final int likes = Helpers.goGetIntValue(go.getProperty("likes"), -1);
										final String pic = ((JSONObject)go.getProperty("picture")).getJSONObject("data").getString("url");
										me.runOnGLThread(new Runnable() {
											public void run() {
												NativeDelegate.OnGetGroupInfo(0, group_id, user_data, callback, mFacebookPageId, mFacebookPageName, mFacebookPageLink, likes, pic);
											}});
									}
									else {
										isErrorState = true;
									}
								}
								if (isErrorState) {
									if (facebookError != null) {
										Log.d("engine", facebookError.getErrorType());
										Log.d("engine", facebookError.getErrorMessage());
									}
									me.runOnGLThread(new Runnable() {
										public void run() {
											NativeDelegate.OnGetGroupInfo(1, group_id, user_data, callback, null, null, null, -1, null);
										}});
								}
	                    	}
	                    	catch (Exception exc)
	                    	{
	                    		Error.processException(exc);
								me.runOnGLThread(new Runnable() {
									public void run() {
										NativeDelegate.OnGetGroupInfo(1, group_id, user_data, callback, null, null, null, -1, null);
									}});
	                    	}
	                    }});
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
		catch (Exception exc)
		{
			Error.processException("facebookGetGroupInfo", exc);
		}
	}

	/**
	 * Opens the stored page in the Facebook app if it is installed, otherwise in a browser. With
	 * no open session it starts a login with user_data and callback both 0 instead.
	 */
	public static void facebookLike() {
		try
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				EngineActivity me = EngineActivity.getInstance();
				Uri pageUrl;
				try {
					// getPackageInfo throws when the package com.facebook.katana is not installed;
					// that exception is what selects the web URL below.
					me.getPackageManager().getPackageInfo("com.facebook.katana", 0);
					// Both URLs are built from mFacebookPageId, so facebookGetGroupInfo must have
					// succeeded beforehand.
					pageUrl = Uri.parse("fb://profile/" + mFacebookPageId);
				} catch (Exception e) {
					pageUrl = Uri.parse("https://www.facebook.com/" + mFacebookPageId);
				}
				Intent i = new Intent(Intent.ACTION_VIEW, pageUrl);
				// The view intent is started directly from the calling thread, not posted to the
				// UI thread.
				me.startActivity(i);
			} else facebookLogin(0, 0);
		}
		catch (Exception exc)
		{
			Error.processException("facebookLike", exc);
		}
	}

	/**
	 * Asks whether a user likes a page by reading that user's likes filtered to the page, and
	 * reports a boolean through OnIsUserLikedGroup.
	 */
	public static void facebookIsUserLikedGroup(final String user_id, final String group_id, final int user_data, final int callback) {
		try
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				final EngineActivity me = EngineActivity.getInstance();
				// For user_id me and group_id 42 the Graph path is me/likes/42.
				String target = user_id + "/likes/" + group_id;
				Request request = new Request(session,
					target,
					null,
					null, 
					new Request.Callback() {
	                    public void onCompleted(Response response) {
	                    	try	{
								boolean isErrorState = true;
								FacebookRequestError facebookError = response.getError();
								isErrorState = facebookError != null;
								if (!isErrorState) {
									// A response without an error and without a graph object still
									// counts as a failure.
									isErrorState = true;
									GraphObject result = response.getGraphObject();
									if (result != null) {
										JSONArray data = (JSONArray)result.getProperty("data");
										int len = data.length();
										isErrorState = false;
										boolean found = false;
										// The list is scanned from the end, and the scan stops at
										// the first match; an empty list or no match is "not liked".
										for (int i = len - 1; i >= 0; i--) {
											JSONObject obj = data.getJSONObject(i);
											String id = obj.getString("id");
											if (group_id.equals(id)) {
												found = true;
												break;
											}
										}
										final boolean liked = found;
										me.runOnGLThread(new Runnable() {
											public void run() {
												NativeDelegate.OnIsUserLikedGroup(0, user_id, group_id, user_data, callback, liked);
											}});
									}
								}
								// This branch also covers a response with no graph object. Unlike
								// the other lookups, it logs nothing.
								if (isErrorState) {
									me.runOnGLThread(new Runnable() {
										public void run() {
											NativeDelegate.OnIsUserLikedGroup(1, user_id, group_id, user_data, callback, false);
										}});
								}
	                    	}
	                    	catch (Exception exc)
	                    	{
								// Exceptions here report status 1 and false but, unlike the other
								// lookups, are not passed to Error.processException.
								me.runOnGLThread(new Runnable() {
									public void run() {
										NativeDelegate.OnIsUserLikedGroup(1, user_id, group_id, user_data, callback, false);
									}});
	                    	}
	                    }});
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
		catch (Exception exc)
		{
			Error.processException("facebookUpdateInfo", exc);
		}
	}

	// Keeps at most the first 50 ids of a comma-separated list.
	static String truncIdList(String ids) {
		int counter = 0;
		int len = ids.length();
		// Counts commas and cuts the string just before the 50th one. For example, 51 ids contain
		// 50 commas and come back as the first 50. A list of 50 or fewer ids, or an empty string,
		// is returned unchanged. A null argument throws at length().
		for (int i = 0; i < len; i++) {
			char ch = ids.charAt(i);
			if (ch == ',') {
				counter++;
				if (counter == 50) {
					ids = ids.substring(0, i);
					break;
				}
			}
		}
		return ids;
	}

	/**
	 * Shows an app request dialog on the activity's handler thread and reports through
	 * OnSendRequestToFriends whether it was sent, to which ids, and the data string that was
	 * attached.
	 */
	public static void facebookSendRequestToFriends(final String friends, final String message, final String data, final boolean is_suggestion, final int user_data, final int callback) {
		try
		{
			final EngineActivity me = EngineActivity.getInstance();
			final Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				me.mHandler.post(new Runnable() {
					public void run() {
						try
						{
							// The page link and name from facebookGetGroupInfo label the dialog,
							// and data travels with the request.
							Bundle parameters = new Bundle();
							String suggestions = truncIdList(friends);
							parameters.putString("data", data);
							parameters.putString("message", message);
							parameters.putString("link", mFacebookPageLink);
							parameters.putString("name", mFacebookPageName);
							parameters.putString("title", mFacebookPageName);
							// With a non-empty id list, frictionless is set. The ids then go
							// either into a filters string such as [user_ids: [1,2]] when
							// is_suggestion is true, or directly into to. With an empty list
							// neither key is set.
							if (suggestions != null && suggestions.length() > 0) {
								parameters.putString("frictionless", "1");
								if (is_suggestion)
									parameters.putString("filters", "[user_ids: [" + suggestions + "]]");
								else
									parameters.putString("to", suggestions);
							}
							Helpers.showRequestDialogWithoutNotificationBar(me, parameters,
									new WebDialog.OnCompleteListener() {
										private void onPosted(final boolean isPosted, final String ids, final int user_data, final int callback) {
											EngineActivity.getInstance().runOnGLThread(new Runnable() {
												public void run() {
													// data is the captured method argument, echoed back
													// so native code can match the answer to its
													// request.
													NativeDelegate.OnSendRequestToFriends(isPosted, data, ids, user_data, callback);
												}});
										}

										@Override
										public void onComplete(Bundle values, com.facebook.FacebookException error) {
											// The dialog counts as sent only with no error and at
											// least one returned value; the recipient ids are read
											// only in that case and are null otherwise.
											boolean isPosted = error == null && values != null && values.size() > 0;
											onPosted(isPosted, isPosted ? getUserIdsForWhomRequestWasSended(values) : null, user_data, callback);
										}
									});
						}
						catch (Exception exc)
						{
							Error.processException("facebookPost-handler", exc);
						}
					}});
			}
			else facebookLogin(0, 0);
		}
		catch (Exception exc)
		{
			Error.processException("facebookPost", exc);
		}
	}

	/**
	 * Same dialog flow as facebookSendRequestToFriends, differing only in the native callback it
	 * reports to and its error tags.
	 */
	public static void facebookSendRequest(final String friends, final String message, final String data, final boolean is_suggestion, final int user_data, final int callback) {
		try
		{
			final EngineActivity me = EngineActivity.getInstance();
			final Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				me.mHandler.post(new Runnable() {
					public void run() {
						try
						{
							Bundle parameters = new Bundle();
							String suggestions = truncIdList(friends);
							parameters.putString("data", data);
							parameters.putString("message", message);
							parameters.putString("link", mFacebookPageLink);
							parameters.putString("name", mFacebookPageName);
							parameters.putString("title", mFacebookPageName);
							if (suggestions != null && suggestions.length() > 0) {
								parameters.putString("frictionless", "1");
								if (is_suggestion)
									parameters.putString("filters", "[user_ids: [" + suggestions + "]]");
								else
									parameters.putString("to", suggestions);
							}
							Helpers.showRequestDialogWithoutNotificationBar(me, parameters,
									new WebDialog.OnCompleteListener() {
										private void onPosted(final boolean isPosted, final String ids, final int user_data, final int callback) {
											EngineActivity.getInstance().runOnGLThread(new Runnable() {
												public void run() {
													NativeDelegate.OnSendRequest(isPosted, data, ids, user_data, callback);
												}});
										}

										@Override
										public void onComplete(Bundle values, com.facebook.FacebookException error) {
											boolean isPosted = error == null && values != null && values.size() > 0;
											onPosted(isPosted, isPosted ? getUserIdsForWhomRequestWasSended(values) : null, user_data, callback);
										}
									});
						}
						catch (Exception exc)
						{
							Error.processException("facebookSendRequest-handler", exc);
						}
					}});
			}
			else facebookLogin(0, 0);
		}
		catch (Exception exc)
		{
			Error.processException("facebookSendRequest", exc);
		}
	}

	/**
	 * Joins the values of keys to[0], to[1] and so on with commas, stopping at the first missing
	 * index. With to[0]=11 and to[1]=22 the result is 11,22. With no to[0] it is empty, and a gap
	 * at to[1] drops to[2] and later keys.
	 */
	private static String getUserIdsForWhomRequestWasSended(Bundle values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; ; i++) {
		    String key = String.format("to[%d]", i);
		    String value = values.getString(key);
		    if (value == null) break;

		    if (sb.length() > 0) sb.append(',');
	        sb.append(value);
		}
		return sb.toString();
	}

	private static void inviteUsersToFacebook(final String body, final int user_data, final int callback, final EngineActivity me, final String to) {
		// The list is truncated on the calling thread before posting, so a null list throws here
		// and is caught by the caller's handler, not by the Runnable's.
		final String suggestions = truncIdList(to);
		// Unlike the request dialogs, this one is posted through runOnUiThread rather than the
		// activity's handler.
		me.runOnUiThread(new Runnable() {
			public void run() {
				try
				{
					Bundle parameters = new Bundle();
					parameters.putString("link", mFacebookPageLink);
					parameters.putString("name", mFacebookPageName);
					parameters.putString("title", mFacebookPageName);
					// Unlike the request dialogs, filters is always set, here as a string array,
					// and no data parameter is sent; a non-empty id list adds frictionless and to.
					String[] f = {"app_non_users"}; 
					parameters.putStringArray("filters", f);
					parameters.putString("message", body);
					if (suggestions != null && suggestions.length() > 0) {
						parameters.putString("frictionless", "1");
						parameters.putString("to", suggestions);
					}
					Helpers.showRequestDialogWithoutNotificationBar(me, parameters,
						new WebDialog.OnCompleteListener() {
							private void onInvited(final boolean isPosted, final String ids, final int user_data, final int callback) {
								EngineActivity.getInstance().runOnGLThread(new Runnable() {
									public void run() {
										// Reports whether the invite went out and, only if it did,
										// the comma-joined recipient ids.
										NativeDelegate.OnUsersInvited(isPosted, ids, user_data, callback);
									}});
							}

							@Override	
							public void onComplete(Bundle values, com.facebook.FacebookException error) {
								// As in the request dialogs, a dialog closed without an error
								// but with an empty result counts as not invited.
								boolean isInvited = error == null && values != null && values.size() > 0;
								onInvited(isInvited, isInvited ? getUserIdsForWhomRequestWasSended(values) : null, user_data, callback);
							}
					    });
				}
				catch (Exception exc)
				{
					Error.processException("facebookPost-handler", exc);
				}
			}
		});
	}

	/**
	 * Entry point for invites: with an open session it hands off to inviteUsersToFacebook,
	 * otherwise it starts a login with user_data and callback 0.
	 */
	public static void facebookInviteUsersInGame(final String users_list, final String body, final int user_data, final int callback) {
		try
		{
			final EngineActivity me = EngineActivity.getInstance();
			final Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				inviteUsersToFacebook(body, user_data, callback, me, users_list);
			}
			else facebookLogin(0, 0);
		}
		catch (Exception exc)
		{
			Error.processException("facebookInviteUsersInGame", exc);
		}
	}

	/**
	 * Shows a feed dialog labelled with the stored page link and name, with body as its
	 * description, and reports only whether something was posted, without ids.
	 */
	public static void facebookPost(final String body, final int user_data, final int callback) {
		try
		{
			final EngineActivity me = EngineActivity.getInstance();
			final Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				me.mHandler.post(new Runnable() {
					public void run() {
						try
						{
							Bundle parameters = new Bundle();
							parameters.putString("link", mFacebookPageLink);
							parameters.putString("name", mFacebookPageName);
							parameters.putString("caption", mFacebookPageName);
							parameters.putString("description", body);
							Helpers.showFeedDialogWithoutNotificationBar(me, parameters,
								new WebDialog.OnCompleteListener() {
									private void onPosted(final boolean isPosted, final int user_data, final int callback) {
										EngineActivity.getInstance().runOnGLThread(new Runnable() {
											public void run() {
												NativeDelegate.OnPosted(isPosted, user_data, callback);
											}});
									}

									@Override
									public void onComplete(Bundle values, com.facebook.FacebookException error) {
										// The same success test as the request dialogs: no error
										// and a non-empty result bundle.
										boolean isPosted = error == null && values != null && values.size() > 0;
										onPosted(isPosted, user_data, callback);
									}

							    });
						}
						catch (Exception exc)
						{
							Error.processException("facebookPost-handler", exc);
						}
					}});
			}
			else facebookLogin(0, 0);
		}
		catch (Exception exc)
		{
			Error.processException("facebookPost", exc);
		}
	}

	/**
	 * Starts a login whose status changes go to an EngineActivity.SessionStatusCallback carrying
	 * user_data and callback. The other methods call it with both values 0.
	 */
	static void facebookLogin(int user_data, int callback) {
		try
		{
			EngineActivity me = EngineActivity.getInstance();
			Session session = Session.getActiveSession();
			EngineActivity.SessionStatusCallback fcb = me.new SessionStatusCallback(user_data, callback);
            Session.OpenRequest openRequest = new Session.OpenRequest(me).setCallback(fcb);
            if (openRequest != null) {
                // Asks for a friends-only default audience, the read permissions, and single
                // sign-on with the SDK's fallback behaviour.
                openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
                openRequest.setPermissions(READ_PERMISSIONS);
                openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            }
			// An opened or closed session cannot be opened again. In that case, or with no active
			// session, openActiveSession builds and opens a fresh one. A session in any other state
			// is opened for reading with the request built above.
			if (session == null || session.isOpened() || session.isClosed()) {
				// This branch passes only the status callback; the open request built above is
				// used only in the else branch.
				Session.openActiveSession(me, true, fcb);
			} else {
				session.openForRead(openRequest);
			}
		}
		catch (Exception exc)
		{
			Error.processException("facebookLogin", exc);
		}
	}

	/**
	 * Fetches the app requests addressed to the session user. Each one carrying data is handed to
	 * OnRecieveNotify on the GL thread, and if native code returns true the request is then
	 * deleted.
	 */
	static void receiveNotify(final int user_data, final int callback) {
		try
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				final EngineActivity me = EngineActivity.getInstance();
				Request request = Request.newGraphPathRequest(session, "me/apprequests", 
		        	new Request.Callback() {
						public void onCompleted(Response response) {
		                	try	{
								boolean isErrorState = true;
								FacebookRequestError facebookError = response.getError();
								isErrorState = facebookError != null;
								// An SDK error or a missing graph object ends here silently; only
								// an exception produces the status 1 answer below.
								if (!isErrorState) {
									GraphObject result = response.getGraphObject();
									if (result != null) {
										JSONArray data = (JSONArray)result.getProperty("data");
										int len = data.length();
										for (int i = 0; i < len; i++) {
											// Values are copied into final locals on each pass so
											// that every posted Runnable sees its own request.
											final JSONObject obj = data.getJSONObject(i);
											final String notify_id = obj.getString("id");
											// A request without a from object throws here. That
											// stops the loop after the earlier requests were
											// already posted, and native code then also gets
											// status 1.
											final String from = obj.getJSONObject("from").getString("id");
											final String notify_data = obj.optString("data");
											// Requests with empty or no data (such as invites) are skipped.
											// They are never reported to native code and never deleted.
											if (notify_data != null && notify_data.length() > 0)
												me.runOnGLThread(new Runnable() {
													public void run() {
														// Deletion waits for native code to confirm it
														// handled the request, so an unconfirmed request is
														// fetched again by the next call.
														if (NativeDelegate.OnRecieveNotify(0, from, notify_data, user_data, callback)) {
															deleteNotify(notify_id);
														}
													}});
										}
									}
								}
	                    	}
	                    	catch (Exception exc)
	                    	{
	                    		Error.processException(exc);
								me.runOnGLThread(new Runnable() {
									public void run() {
										NativeDelegate.OnRecieveNotify(1, null, null, user_data, callback);
									}});
	                    	}
						}});
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
		catch (Exception exc)
		{
			Error.processException("facebookReceiveNotify", exc);
		}
	}

	/**
	 * Deletes one app request by id with an HTTP DELETE plus a method=delete parameter; the empty
	 * callback ignores the outcome, and nothing happens without an open session.
	 */
	static void deleteNotify(final String notify_id) {
		try
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && (!session.isClosed())) {
				EngineActivity me = EngineActivity.getInstance();
				if (me != null) {
					Bundle param = new Bundle();
					param.putString("method", "delete");
					Request r = new Request(session, notify_id, param, HttpMethod.DELETE, new Request.Callback(){
						public void onCompleted(Response response) {
						}});
					Helpers.runFbRequestOnUiThread(me, r);
				}
			}
		}	
		catch (Exception exc)
		{
			Error.processException("facebookdeleteNotify", exc);
		}
	}

	/**
	 * Posts an achievement to /me/achievements and only logs the outcome. No session check is made
	 * here, and nothing is reported back to native code.
	 */
	static void postAchievement(String achievement) {
		try
		{
	    	EngineActivity me = EngineActivity.getInstance();
			if (me != null) {
		    	Session session = Session.getActiveSession();
		    	Bundle params = new Bundle();
			    params.putString("achievement", achievement);
			    final Request r = new Request(session, "/me/achievements", params, HttpMethod.POST, new Request.Callback(){
			        public void onCompleted(Response response) {
			        	try
			        	{
				            Log.d("engine", "achievement requestCompleted");
				        	Log.d("engine", "Response:" + response.getRawResponse());
				        	// Every statement in this block sits inside the empty catch, so any
				        	// failure while logging is dropped without a trace.
				        	Log.d("engine", "error: " + response.getError().getErrorMessage());
			        	}
			        	catch(Exception e){}
			        }
			    });
			    Helpers.runFbRequestOnUiThread(me, r);
			}
		}
		catch(Exception exc)
		{
			Error.processException(exc);
		}
    }

	/**
	 * Publishes an action for the session user, posting each storyParams entry as a string
	 * parameter; the outcome is only logged.
	 */
	static void postStory(String appId, String actionType, Map<String, String> storyParams)
    {
		try
		{
	    	EngineActivity me = EngineActivity.getInstance();
			if (me != null) {
		    	Session session = Session.getActiveSession();
				Bundle params = new Bundle();
				// The app id and action type are joined with no separator, so appId ns: with
				// actionType act gives /me/ns:act.
				String endPoint = "/me/" + appId + actionType;
				// A null map throws here and is handled by the outer catch, so no request is sent.
				for (Map.Entry<String, String> entry: storyParams.entrySet()) {
					params.putString(entry.getKey(), entry.getValue());
				}
				final Request r = new Request(session, endPoint, params, HttpMethod.POST, new Request.Callback(){
			        public void onCompleted(Response response) {
			        	try
			        	{
				            Log.d("engine", "story posting requestCompleted");
				        	Log.d("engine", "Response:" + response.getRawResponse());
				        	Log.d("engine", "error: " + response.getError().getErrorMessage());
			        	}
			        	catch(Exception e){}
			        }
			    });
			    Helpers.runFbRequestOnUiThread(me, r);
			}
		}
		catch(Exception exc)
		{
			Error.processException(exc);
		}
    }
}
