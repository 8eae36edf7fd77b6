/*
 * Wraps Facebook SDK sessions, Graph and FQL requests and web dialogs for the native engine, and
 * reports each outcome through NativeDelegate along with the caller's user_data and callback ints.
 * Each entry point first checks for an active session that is opened and not closed. Queries build
 * a Request that Helpers.runFbRequestOnUiThread runs, while dialogs are built inside a runnable
 * posted to the activity. Every NativeDelegate call here is made inside runOnGLThread, so results
 * reach the engine on its GL thread. facebookGetGroupInfo fills the static page id, name and link
 * that the dialogs and facebookLike read later; until it succeeds, those fields stay null. Several
 * actions call facebookLogin(0, 0) when no session is open, and the action itself is not retried
 * afterwards.
 */
package com.norrivik.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Error;
import com.norrivik.engine.Helpers;
import com.norrivik.engine.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members; the shown code never creates an instance and shares state only
 * through the static page fields.
 */
public class FacebookOperations 
{
	/**
	 * Asked for by facebookLogin on the openForRead path only; the openActiveSession path does not
	 * use this list.
	 */
	public static final List<String> READ_PERMISSIONS =
	        Arrays.asList("user_likes", "email", "read_stream", "user_games_activity",
	        		"friends_games_activity", "public_profile", "user_friends");

	/**
	 * postAchievement and postStory send only when the session's granted permissions contain every
	 * entry here; the shown code never requests them.
	 */
	public static final List<String> PUBLISH_PERMISSIONS =
		    Arrays.asList("publish_actions", "manage_notifications");
	
	/**
	 * Status values passed as the first argument of the query callbacks; the dialog and score
	 * callbacks report a boolean instead.
	 */
	public static final int FB_OS_SUCCESS = 0;
	public static final int FB_OS_FAILURE = 1;

	private static final String TAG_ENGINE = "engine";

	/**
	 * Set together only by a successful facebookGetGroupInfo and read by facebookLike,
	 * facebookPost, the request dialogs and the invite dialog, so group info has to be fetched
	 * first for those to carry page data.
	 */
	protected static String mFacebookPageId;
	protected static String mFacebookPageName;
	protected static String mFacebookPageLink;
	
	/**
	 * Runs an FQL friends query and delivers rows of uid, name and pic_square to OnGetUserFriends.
	 * If no session is open, nothing is sent and no callback is made; a null id throws before the
	 * request is built and is only logged.
	 */
	public static void getUserFriends(final String user_facebook_id, final int user_data, final int callback)
	{
	    try 
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				final EngineActivity me = EngineActivity.getInstance();;
				Bundle params = new Bundle();
				
				// An empty id selects the logged-in user: "" gives "uid1 = me()", while "123"
				// gives "uid1 = 123".
				String qUser = (user_facebook_id.length() > 0) ? user_facebook_id : "me()";
				final String q = String.format( "SELECT uid, name, is_app_user, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = %s)", qUser );

				params.putString( "q", q );

				Request request = new Request( session, "/fql", params, null, new Request.Callback() 
				{
					public void onCompleted(Response response) 
					{
						try 
						{
							// The flag starts true and is cleared only when the SDK reports no
							// error; it is set again below if there is no graph object, so either
							// case ends in FB_OS_FAILURE.
							boolean isErrorState = true;
							
							FacebookRequestError facebookError = response.getError();
							if (facebookError == null)
								isErrorState = false;
							
							if (!isErrorState)
							{
								GraphObject graphObject = response.getGraphObject();
								if (graphObject != null)
								{
			
									// A missing "data" property makes data null, and a value that
									// is not a JSONArray fails the cast; both throw into the catch
									// below and report failure.
									JSONArray data = (JSONArray)graphObject.getProperty("data");
									final int len = data.length();
									// Each row holds uid, name and pic_square in that order;
									// is_app_user is selected but not copied. An empty result
									// gives a zero-length array that is still reported as
									// FB_OS_SUCCESS.
									final Object[][] res = new Object[len][3]; 
									for (int i = 0; i < len; ++i)
									{
										JSONObject obj = data.getJSONObject(i);
										
										// getString throws when a key is missing, so one
										// incomplete row fails the whole call rather than being
										// skipped.
										res[i][0] = obj.getString("uid");
										res[i][1] = obj.getString("name");
										res[i][2] = obj.getString("pic_square");
									};
									
									// res is final and fully built before the runnable is queued,
									// so the GL thread sees the complete array.
									me.runOnGLThread(new Runnable()
									{
										@Override 
										public void run()
										{
											NativeDelegate.OnGetUserFriends( FB_OS_SUCCESS, user_facebook_id, user_data, callback, res );		
										}
									});
								}
								else
									isErrorState = true;
							}

							if (isErrorState)	
							{
								// A null error at this point means the response had no graph
								// object; there is nothing to log, but failure is still reported.
								if (facebookError != null)
								{
									Log.d( TAG_ENGINE, facebookError.getErrorType() );
									Log.d( TAG_ENGINE, facebookError.getErrorMessage() );
								}
								me.runOnGLThread(new Runnable()
								{
									@Override 
									public void run()
									{
										NativeDelegate.OnGetUserFriends( FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
									}
								});
							}	
						} 
						catch (Exception e)
						{
							// Any parse or cast exception is logged and turned into FB_OS_FAILURE
							// with a null array, so the engine still hears back once the request
							// completes.
							Error.processException( e );
							me.runOnGLThread(new Runnable()
							{
								@Override 
								public void run()
								{
									NativeDelegate.OnGetUserFriends( FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
								}
							});
						}
					}
				});
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
	    catch (Exception exc) 
	    {
	    	// Covers failures while building or submitting the request; no NativeDelegate callback
	    	// is made on this path.
	    	Error.processException( "facebookGetUserInfo", exc );
		}		
	}	


	/**
	 * Looks up arbitrary users by id. user_ids is inserted verbatim into the IN list, so it must
	 * already be comma separated: "1,2" gives "uid IN (1,2)". Response handling matches
	 * getUserFriends, and user_ids is echoed to OnGetAnyUsersResponse.
	 */
	public static void getAnyUsersInfo(final String user_ids, final int user_data, final int callback)
	{
	    try 
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				final EngineActivity me = EngineActivity.getInstance();;
				Bundle params = new Bundle();
				
				final String q = String.format("SELECT uid, name, is_app_user, pic_square FROM user WHERE uid IN (%s)", user_ids);

				params.putString( "q", q );

				Request request = new Request( session, "/fql", params, null, new Request.Callback() 
				{
					public void onCompleted(Response response) 
					{
						try 
						{
							boolean isErrorState = true;
							
							FacebookRequestError facebookError = response.getError();
							if (facebookError == null)
								isErrorState = false;
							
							if (!isErrorState)
							{
								GraphObject graphObject = response.getGraphObject();
								if (graphObject != null)
								{
			
									JSONArray data = (JSONArray)graphObject.getProperty("data");
									final int len = data.length();
									final Object[][] res = new Object[len][3]; 
									for (int i = 0; i < len; ++i)
									{
										JSONObject obj = data.getJSONObject(i);
										
										res[i][0] = obj.getString("uid");
										res[i][1] = obj.getString("name");
										res[i][2] = obj.getString("pic_square");
									};
									
									me.runOnGLThread(new Runnable()
									{
										@Override 
										public void run()
										{
											NativeDelegate.OnGetAnyUsersResponse( FB_OS_SUCCESS, user_ids, user_data, callback, res );		
										}
									});
								}
								else
									isErrorState = true;
							}

							if (isErrorState)	
							{
								if (facebookError != null)
								{
									Log.d( TAG_ENGINE, facebookError.getErrorType() );
									Log.d( TAG_ENGINE, facebookError.getErrorMessage() );
								}
								me.runOnGLThread(new Runnable()
								{
									@Override 
									public void run()
									{
										NativeDelegate.OnGetAnyUsersResponse( FB_OS_FAILURE, user_ids, user_data, callback, null);
									}
								});
							}	
						} 
						catch (Exception e)
						{
							Error.processException( e );
							me.runOnGLThread(new Runnable()
							{
								@Override 
								public void run()
								{
									NativeDelegate.OnGetAnyUsersResponse( FB_OS_FAILURE, user_ids, user_data, callback, null);
								}
							});
						}
					}
				});
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
	    catch (Exception exc) 
	    {
	    	Error.processException( "facebookGetUserInfo", exc );
		}		
	}	

	/**
	 * Same query and response handling as getUserFriends, but the extra "is_app_user = 1"
	 * condition keeps only friends who use this app; results go to OnGetUserGameFriends.
	 */
	public static void getUserGameFriends(final String user_facebook_id, final int user_data, final int callback)
	{
	    try 
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				final EngineActivity me = EngineActivity.getInstance();;
				Bundle params = new Bundle();
				
				String qUser = (user_facebook_id.length() > 0) ? user_facebook_id : "me()";
				final String q = String.format( "SELECT uid, name, is_app_user, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = %s) AND is_app_user = 1", qUser );

				params.putString( "q", q );

				Request request = new Request( session, "/fql", params, null, new Request.Callback() 
				{
					public void onCompleted(Response response) 
					{
						try 
						{
							boolean isErrorState = true;
							
							FacebookRequestError facebookError = response.getError();
							if (facebookError == null)
								isErrorState = false;
							
							if (!isErrorState)
							{
								GraphObject graphObject = response.getGraphObject();
								if (graphObject != null)
								{
			
									JSONArray data = (JSONArray)graphObject.getProperty("data");
									final int len = data.length();
									final Object[][] res = new Object[len][3]; 
									for (int i = 0; i < len; ++i)
									{
										JSONObject obj = data.getJSONObject(i);
										
										res[i][0] = obj.getString("uid");
										res[i][1] = obj.getString("name");
										res[i][2] = obj.getString("pic_square");
									};
									
									me.runOnGLThread(new Runnable()
									{
										@Override 
										public void run()
										{
											NativeDelegate.OnGetUserGameFriends( FB_OS_SUCCESS, user_facebook_id, user_data, callback, res);
										}
									});
								}
								else
									isErrorState = true;
							}

							if (isErrorState)	
							{
								if (facebookError != null)
								{
									Log.d( TAG_ENGINE, facebookError.getErrorType() );
									Log.d( TAG_ENGINE, facebookError.getErrorMessage() );
								}
								me.runOnGLThread(new Runnable()
								{
									@Override 
									public void run()
									{
										NativeDelegate.OnGetUserGameFriends( FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
									}
								});
							}	
						} 
						catch (Exception e)
						{
							Error.processException( e );
							me.runOnGLThread(new Runnable()
							{
								@Override 
								public void run()
								{
									NativeDelegate.OnGetUserGameFriends( FB_OS_FAILURE, user_facebook_id, user_data, callback, null);
								}
							});
						}
					}
				});
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
	    catch (Exception exc) 
	    {
	    	Error.processException( "facebookGetUserInfo", exc );
		}		
	}	

    /**
     * Keeps at most 50 comma-separated ids by cutting at the 50th comma and dropping that comma
     * and everything after it. A list of 51 ids has 50 commas and comes back with 50; a list of 50
     * ids has 49 commas and is returned unchanged. An empty string is returned as is, and null
     * throws.
     */
    static String truncIdList(String suggestions) 
	{
		int counter = 0;
		int len = suggestions.length();
		
		for (int i = 0; i < len; ++i)
		{
			final char ch = suggestions.charAt(i);
			if (ch == ',')
			{
				counter++;
				// When the 50th comma is reached, exactly 50 ids precede index i, so substring(0,
				// i) ends on the last id kept.
				if (counter == 50)
				{
					suggestions = suggestions.substring(0, i);
					break;
				}
			}
		}
		
		return suggestions;
	}
	
	/**
	 * Reads the dialog result keys to[0], to[1] and so on until the first missing key, and joins
	 * them with commas: to[0]="5" and to[1]="7" give "5,7". Without a to[0] key the result is "",
	 * and a gap in the numbering stops the scan there.
	 */
	private static String getUserIdsForWhomRequestWasSended(Bundle values)
	{
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; ; ++i)
		{
			
			String id = values.getString(String.format("to[%d]", i));
			if (id == null)
				break;

			// The separator goes only between ids, so the result never starts or ends with a
			// comma.
			if (sb.length() > 0)
				sb.append(',');
			
			sb.append(id);
		}
		
		return sb.toString();
	}
	
	/**
	 * Truncates the recipient list, then builds and shows a request dialog on the UI thread that
	 * is limited to users who do not use the app. The outcome and recipient ids go to
	 * OnUsersInvited on the GL thread.
	 */
	private static void inviteUsersToFacebook(final String body, final int user_data, final int callback, final EngineActivity me, final String to)
	{
    	final String suggestions = truncIdList(to);
		me.runOnUiThread(new Runnable()
		{
			@Override 
			public void run()
			{
				try 
				{
					Bundle parameters = new Bundle();
					// Link, name and title come from the static page fields, so they are null
					// unless facebookGetGroupInfo has succeeded.
					parameters.putString( "link", mFacebookPageLink );
						
					parameters.putString( "name", mFacebookPageName );
					parameters.putString( "title", mFacebookPageName );
		
					// Here filters is a string array; the send-request dialogs instead put a
					// single formatted string under the same key.
					parameters.putStringArray( "filters", new String[]{ "app_non_users" } );
		        	
					parameters.putString( "message", body );

					// With no suggestions the dialog opens without prefilled recipients and
					// without the frictionless flag.
					if (suggestions != null && suggestions.length() > 0)
					{
						parameters.putString( "frictionless", "1" );
						parameters.putString( "to", suggestions );
					}
		        	
		            Helpers.showRequestDialogWithoutNotificationBar( me, parameters,
		            	new WebDialog.OnCompleteListener() 
		            	{
	            			@Override
	            		    public void onComplete(Bundle values, FacebookException error) 
		            		{
	            				// A cancelled dialog gives no error but an empty or null bundle,
	            				// so it counts as not invited, as in the request dialogs.
	            				boolean isInvited = (error == null && values != null && values.size() > 0);
	            				
	            		    	// Recipient ids are collected only for a successful invite;
	            		    	// otherwise null is passed on.
	            		    	onInvited( isInvited, isInvited ? getUserIdsForWhomRequestWasSended(values) : null, user_data, callback );
	            		    }

	            		    private void onInvited(final boolean isPosted, final String ids, final int user_data, final int callback)
	            		    {
	            		    	final EngineActivity me = EngineActivity.getInstance();;
	            		    	
	            		    	me.runOnGLThread(new Runnable()
								{
									@Override 
									public void run()
									{
				            		    NativeDelegate.OnUsersInvited( isPosted, ids, user_data, callback );
									}
								});
	            		    }
		            	}
		            );
				}
				catch (Exception exc) 
				{
					 // Failures while building or showing the dialog are only logged, and the
					 // engine gets no OnUsersInvited call.
					 Error.processException( "facebookPost-handler", exc );
				}
			}
		});
	}	
	
	/**
	 * Asks the Graph path "<user>/likes/<group>", for example "me/likes/123", and reports whether
	 * the returned list contains an entry with that group id through OnIsUserLikedGroup.
	 */
	public static void facebookIsUserLikedGroup(final String user_id, final String group_id, final int user_data, final int callback)
	{
	    try 
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				final EngineActivity me = EngineActivity.getInstance();

				String graphPath = user_id + "/likes/" + group_id;
				
				Request request = new Request( session, graphPath, null, null, new Request.Callback() 
				{
					public void onCompleted(Response response) 
					{
						try 
						{
							// Set back to true before the graph object is checked, so a response
							// with no SDK error but no graph object still ends in failure.
							boolean isErrorState = (response.getError() != null);
							if (!isErrorState)
							{
								int len = 0;
								
								isErrorState = true;
								
								GraphObject graphObject = response.getGraphObject();
								if (graphObject != null)
								{
									// A missing "data" property makes data null and throws into
									// the catch, which reports failure with isLiked false.
									JSONArray data = (JSONArray)graphObject.getProperty("data");
									len = data.length();
									isErrorState = false;
									boolean found = false;
									// Scans the returned likes for an entry whose id equals
									// group_id. An empty list, or no entry that matches, is the
									// answer "not liked".
									for (int i = len - 1; i >= 0; --i)
									{
										JSONObject obj = data.getJSONObject(i);
										String id = obj.getString("id");
										if (group_id.equals(id))
										{
											found = true;
											break;
										}
									};
									
									final boolean isLiked = found;
									
									me.runOnGLThread(new Runnable()
									{
										@Override 
										public void run()
										{
											NativeDelegate.OnIsUserLikedGroup( FB_OS_SUCCESS, user_id, group_id, user_data, callback, isLiked );		
										}
									});
								}
							}

							if (isErrorState)	
								me.runOnGLThread(new Runnable()
								{
									@Override 
									public void run()
									{
										NativeDelegate.OnIsUserLikedGroup( FB_OS_FAILURE, user_id, group_id, user_data, callback, false );		
									}
								});
						} 
						catch (Exception e)
						{
							// Unlike the other queries, this catch does not pass the exception to
							// Error.processException; it only reports FB_OS_FAILURE.
							me.runOnGLThread(new Runnable()
							{
								@Override 
								public void run()
								{
									NativeDelegate.OnIsUserLikedGroup( FB_OS_FAILURE, user_id, group_id, user_data, callback, false );		
								}
							});
						}
					}
				});
			
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
	    catch (Exception exc) 
	    {
	    	Error.processException( "facebookUpdateInfo", exc );
		}		
	}
	
	/**
	 * Posts the score to the user's scores and reports on the GL thread through OnPosted. When no
	 * session is open, nothing is sent and no callback is made.
	 */
	public static void facebookSetUserScore(final String user_facebook_id, final int score, final int user_data, final int callback)
	{
		try
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed())
			{
				final EngineActivity me = EngineActivity.getInstance();
				Bundle params = new Bundle();
				// The score is sent as its decimal text, so 1500 becomes "1500".
				params.putString( "score", String.valueOf(score) );

				// POSTs to "<id>/scores", for example "me/scores".
				Request request = new Request( session, user_facebook_id + "/scores", params, HttpMethod.POST, new Request.Callback()
				{
					public void onCompleted(final Response response)
					{
						me.runOnGLThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Success depends only on the SDK error being absent; the response
								// body is not read.
								NativeDelegate.OnPosted( response.getError() == null, user_data, callback );
							}
						});
					}
				});
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
		catch (Exception exc)
		{
			Error.processException( "facebookSetUserScore", exc );
		}
	}	
	
	/**
	 * Shows an app request dialog for the given friends, carrying data and message, and reports
	 * through OnSendRequestToFriends. Without an open session it starts facebookLogin(0, 0)
	 * instead, and this call never reports back.
	 */
	public static void facebookSendRequestToFriends(
			final String friends, final String message, final String data, 
			final boolean is_suggestion, final int user_data, final int callback)
	{
		try 
		{
	        final EngineActivity me = EngineActivity.getInstance();
			Session session = Session.getActiveSession();
			
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				// The dialog is built and shown inside a runnable posted to the activity's
				// handler, not on the caller's thread.
				me.getHandler().post(new Runnable() 
				{
					@Override 
					public void run()
					{
						try 
						{
							Bundle parameters = new Bundle();

							// Limits the dialog to the first 50 ids; see truncIdList.
							final String suggestions = truncIdList( friends );
							
							// receiveNotify acts only on incoming requests whose data field is
							// non-empty, so this value decides whether a received request reaches
							// the engine.
							parameters.putString( "data", data );
					    	parameters.putString( "message", message );

					    	parameters.putString( "link", mFacebookPageLink );
					    	
					    	parameters.putString( "name", mFacebookPageName );
					    	parameters.putString( "title", mFacebookPageName );

							// An empty or truncated-to-empty list leaves out frictionless, to and
							// filters entirely.
							if (suggestions != null && suggestions.length() > 0)
							{
								parameters.putString( "frictionless", "1" );
								// For suggestions the ids are wrapped into the filters string, so
								// "1,2" gives "[user_ids: [1,2]]"; otherwise they become the "to"
								// recipients.
								if (is_suggestion)
									parameters.putString("filters", "[user_ids: [" + suggestions + "]]");
								else
									parameters.putString( "to", suggestions );
							}
					    	
					        Helpers.showRequestDialogWithoutNotificationBar( me, parameters, 
					        	new WebDialog.OnCompleteListener() 
					        	{
					        		@Override
					        	    public void onComplete(Bundle values, FacebookException error) 
					        		{
					        			// A cancelled dialog returns no error but an empty or null
					        			// bundle, so it counts as not posted.
					        			boolean isPosted = (error == null && values != null && values.size() > 0);
					        			
					        	    	onPosted( isPosted, isPosted ? getUserIdsForWhomRequestWasSended(values) : null, user_data, callback );
					        	    }

					        	    private void onPosted(final boolean isPosted, final String ids, final int user_data, final int callback)
					        	    {
					        	    	final EngineActivity me = EngineActivity.getInstance();
					        	    	
					        	    	me.runOnGLThread(new Runnable()
										{
											@Override 
											public void run()
											{
												// The original data is echoed back together with the
												// comma-joined recipient ids, which are null when
												// nothing was sent.
												NativeDelegate.OnSendRequestToFriends( isPosted, data, ids, user_data, callback );
											}
										});
					        	    }
					        	}
					        );
					        	
						}
						catch (Exception exc) 
						{
							 Error.processException( "facebookPost-handler", exc );
						}
					}
				});
			}
			else
			{
				// Login is started with zero user_data and callback, so the login result is not
				// tied to this request.
				FacebookOperations.facebookLogin( 0, 0 );
			}
		}
		catch (Exception exc) 
		{
			Error.processException( "facebookPost", exc );
		}		
	}	
	
	/**
	 * Identical dialog setup and result handling to facebookSendRequestToFriends, except that
	 * results go to OnSendRequest and errors are logged under their own tags.
	 */
	public static void facebookSendRequest(
			final String friends, final String message, final String data, 
			final boolean is_suggestion, final int user_data, final int callback)
	{
		try 
		{
	        final EngineActivity me = EngineActivity.getInstance();
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
    
				me.getHandler().post(new Runnable() 
				{
					@Override 
					public void run()
					{
						try 
						{
							Bundle parameters = new Bundle();
							
							final String suggestions = truncIdList(friends);
							
							parameters.putString( "data", data );
					    	parameters.putString( "message", message );
					    	
					    	parameters.putString( "link", mFacebookPageLink );
					    	
					    	parameters.putString( "name", mFacebookPageName );
					    	parameters.putString( "title", mFacebookPageName );
					    	
							if (suggestions != null && suggestions.length() > 0)
							{
								parameters.putString( "frictionless", "1" );
								if (is_suggestion)
									parameters.putString("filters", "[user_ids: [" + suggestions + "]]");
								else
									parameters.putString( "to", suggestions );
							}
				        	
				            Helpers.showRequestDialogWithoutNotificationBar( me, parameters,
					        	new WebDialog.OnCompleteListener() 
					        	{
				        			@Override
				        		    public void onComplete(Bundle values, FacebookException error) 
				        			{
				        				boolean isPosted = (error == null && values != null && values.size() > 0);
				        				
				        		    	onPosted( isPosted, isPosted ? getUserIdsForWhomRequestWasSended(values) : null, user_data, callback );
				        		    }

				        		    private void onPosted(final boolean isPosted, final String ids, final int user_data, final int callback)
				        		    {
				        		    	final EngineActivity me = EngineActivity.getInstance();
				        		    	
				        		    	me.runOnGLThread(new Runnable()
										{
											@Override 
											public void run()
											{
												NativeDelegate.OnSendRequest( isPosted, data, ids, user_data, callback );
											}
										});
				        		    }
					        	}
					        );
						}
						catch (Exception exc) 
						{
							 Error.processException( "facebookSendRequest-handler", exc );
						}
					}
				});
			}
			else
			{
				FacebookOperations.facebookLogin( 0, 0 );
			}
		}
		catch (Exception exc) 
		{
			Error.processException( "facebookSendRequest", exc );
		}		
	}	
	
	/**
	 * Requests id, name, email and picture for the given Graph path and passes them to
	 * OnGetUserInfo. When the path is exactly "me", the returned id is also stored through
	 * setFBUserId.
	 */
	public static void facebookGetUserInfo(final String user_facebook_id, final int user_data, final int callback)
	{
	    try 
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				final EngineActivity me = EngineActivity.getInstance();

                String graphPath = user_facebook_id;
                
                Bundle params = new Bundle();
                params.putString("fields", "id,name,email,picture");
                // The fields parameter limits the response to the four properties read below.
                Request request = new Request(session, graphPath, params, null, new Request.Callback() 
				{
					public void onCompleted(Response response) 
					{
						try {
							boolean isErrorState = (response.getError() != null);
							
							if (!isErrorState)
							{
								GraphObject graphObject = response.getGraphObject();
			
								if (graphObject != null)
		                        {
									// A missing id or name property throws a NullPointerException
									// on toString, which the catch turns into failure with all
									// values null.
									final String id = graphObject.getProperty("id").toString();
									// Only the literal "me" records the id; a numeric id, even the
									// user's own, does not.
									if (user_facebook_id.equals("me"))
										me.setFBUserId(id);
									final String name = graphObject.getProperty("name").toString();
									// The email field is absent when it is not granted or not
									// available; it is then passed on as an empty string.
									Object object = graphObject.getProperty("email");
									final String email = (object != null) ? object.toString() : "";


									// The picture URL is nested as picture.data.url; a missing or
									// differently shaped picture throws and fails the whole
									// lookup.
									JSONObject obj = (JSONObject)graphObject.getProperty("picture");
									final String pic = obj.getJSONObject("data").getString("url");
									
									me.runOnGLThread(new Runnable()
									{
										@Override 
										public void run()
										{
											NativeDelegate.OnGetUserInfo( FB_OS_SUCCESS, user_facebook_id, user_data, callback, 
												id, name, email, pic );		
										}
									});
		                        }
								else
									isErrorState = true;
							}

							if (isErrorState)
							{
								FacebookRequestError facebookError = response.getError();
								if (facebookError != null)
								{
									Log.d( TAG_ENGINE, facebookError.getErrorType() );
									Log.d( TAG_ENGINE, facebookError.getErrorMessage() );
								}
								
								me.runOnGLThread(new Runnable()
								{
									@Override 
									public void run()
									{
										// On failure all four values are null, so the engine must
										// check the status before using them.
										NativeDelegate.OnGetUserInfo( FB_OS_FAILURE, user_facebook_id, user_data, callback, 
											null, null, null, null );		
									}
								});
							}
						} 
						catch (Exception e)
						{
							Error.processException( e );
							me.runOnGLThread(new Runnable()
							{
								@Override 
								public void run()
								{
									NativeDelegate.OnGetUserInfo( FB_OS_FAILURE, user_facebook_id, user_data, callback, 
										null, null, null, null );		
								}
							});
						}
					}
				});
				
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
	    catch (Exception exc) 
	    {
	    	Error.processException( "facebookGetUserInfo", exc );
		}
	}

	
	/**
	 * Fetches id, name, link, likes and picture for a page or group. On success it stores id, name
	 * and link in the static fields before calling OnGetGroupInfo, so later dialogs and
	 * facebookLike use this page.
	 */
	public static void facebookGetGroupInfo(final String group_id, final int user_data, final int callback)
	{
	    try 
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				final EngineActivity me = EngineActivity.getInstance();;

				String graphPath = group_id;
                
                Bundle params = new Bundle();
                params.putString("fields", "id,name,link,likes,picture");
                
				Request request = new Request(session, graphPath, params, null, new Request.Callback() 
				{
					public void onCompleted(Response response) 
					{
						try {
							boolean isErrorState = (response.getError() != null);
							
							if (!isErrorState)
							{
								GraphObject graphObject = response.getGraphObject();
			
								if (graphObject != null)
		                        {
									// The fields are assigned one by one, so an exception partway
									// through can leave some updated and others unchanged.
									mFacebookPageId = graphObject.getProperty("id").toString();
									mFacebookPageName = graphObject.getProperty("name").toString();
									mFacebookPageLink = graphObject.getProperty("link").toString();
									
									// -1 is passed as the second argument, the same likes value
									// the failure paths report.
									final int likes = Helpers.goGetIntValue(graphObject.getProperty("likes"), -1);

									JSONObject obj = (JSONObject)graphObject.getProperty("picture");
									final String pic = obj.getJSONObject("data").getString("url");
									
									me.runOnGLThread(new Runnable()
									{
										@Override 
										public void run()
										{
											NativeDelegate.OnGetGroupInfo( FB_OS_SUCCESS, group_id, user_data, callback, 
												mFacebookPageId, mFacebookPageName, mFacebookPageLink, likes, pic);		
										}
									});
		                        }
								else
									isErrorState = true;
							}
							
							if (isErrorState)
							{
								FacebookRequestError facebookError = response.getError();
								if (facebookError != null)
								{
									Log.d( TAG_ENGINE, facebookError.getErrorType() );
									Log.d( TAG_ENGINE, facebookError.getErrorMessage() );
								}
								
								me.runOnGLThread(new Runnable()
								{
									@Override 
									public void run()
									{
										// Failure reports null strings and -1 likes.
										NativeDelegate.OnGetGroupInfo( FB_OS_FAILURE, group_id, user_data, callback, 
											null, null, null, -1, null);		
									}
								});
							}
						} 
						catch (Exception e)
						{
							Error.processException( e );
							me.runOnGLThread(new Runnable()
							{
								@Override 
								public void run()
								{
									NativeDelegate.OnGetGroupInfo( FB_OS_FAILURE, group_id, user_data, callback, 
										null, null, null, -1, null);		
								}
							});
						}
					}
				});
				
				Helpers.runFbRequestOnUiThread(me, request);
			}
		}
	    catch (Exception exc) 
	    {
	    	Error.processException( "facebookGetGroupInfo", exc );
		}
	}
	
	/**
	 * Opens the stored page, using the Facebook app when it is installed and the browser
	 * otherwise. It sends no Graph request and makes no engine callback, and it starts
	 * facebookLogin(0, 0) when no session is open.
	 */
	public static void facebookLike()
	{
	    try 
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				final EngineActivity me = EngineActivity.getInstance();;
				
		        Uri uri;
		        try 
		        {
		            // getPackageInfo throws when the package is not installed, which sends control
		            // to the web URL below.
		            me.getPackageManager().getPackageInfo( "com.facebook.katana", 0 );
	
	                uri = Uri.parse("fb://profile/" + mFacebookPageId );
	
		        } 
		        catch (Exception e) 
		        {
	                uri = Uri.parse("https://www.facebook.com/" + mFacebookPageId );
		        }
		            
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        // A failure to start the activity is caught by the outer catch and only logged.
		        me.startActivity(intent);
			}
			else
			{
				FacebookOperations.facebookLogin( 0, 0 );
			}
		}
	    catch (Exception exc) 
	    {
	    	Error.processException( "facebookLike", exc );
		}
	}
	
	/**
	 * Shows a feed dialog with the page link, the page name as both name and caption, and body as
	 * the description, then reports through OnPosted the same way facebookSetUserScore does.
	 */
	public static void facebookPost(final String body, final int user_data, final int callback)
	{
		try 
		{
	        final EngineActivity me = EngineActivity.getInstance();
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				me.getHandler().post(new Runnable() 
				{
					@Override 
					public void run()
					{
						try 
						{
							Bundle parameters = new Bundle();
					    	parameters.putString( "link", mFacebookPageLink );
					    	
					    	parameters.putString( "name", mFacebookPageName );
					    	parameters.putString( "caption", mFacebookPageName );
					    	parameters.putString( "description", body );
		
					    	Helpers.showFeedDialogWithoutNotificationBar( me, parameters, 
					        	new WebDialog.OnCompleteListener() 
					        	{
			        				@Override
			        		    public void onComplete(Bundle values, FacebookException error) 
			        				{
			        		        // Posted means no error and a non-empty result bundle; a
			        		        // cancelled dialog yields false.
			        		        onPosted( (error == null && values != null && values.size() > 0), user_data, callback );
			        		    }

			        		    private void onPosted(final boolean isPosted, final int user_data, final int callback)
			        		    {
			        		    	final EngineActivity me = EngineActivity.getInstance();
			        		    	
			        		    	me.runOnGLThread(new Runnable()
									{
										@Override 
										public void run()
										{
											NativeDelegate.OnPosted( isPosted, user_data, callback );
										}
									});
			        		    }
					        }
						);
							        
					}
					catch (Exception exc) 
					{
						 Error.processException( "facebookPost-handler", exc );
					}
				}
			});
			}
			else
			{
				FacebookOperations.facebookLogin( 0, 0 );
			}
		}
		catch (Exception exc) 
		{
			Error.processException( "facebookPost", exc );
		}
	}
	
	/**
	 * Session gate for inviteUsersToFacebook: users_list becomes the prefilled recipients, and
	 * without an open session login is started and no OnUsersInvited call is made.
	 */
	public static void facebookInviteUsersInGame(String users_list, final String body, final int user_data, final int callback)
	{
		try 
		{
	        final EngineActivity me = EngineActivity.getInstance();
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				inviteUsersToFacebook( body, user_data, callback, me, users_list );
			}
			else
			{
				FacebookOperations.facebookLogin( 0, 0 );
			}
		}
		catch (Exception exc) 
		{
			Error.processException( "facebookInviteUsersInGame", exc );
		}
	}
	
	/**
	 * Opens or re-opens the Facebook session with a SessionStatusCallback built from user_data and
	 * callback. The entry points above call it with zeros when they find no open session.
	 */
	static void facebookLogin(final int user_data, final int callback)
	{
		try 
		{
	        final EngineActivity me = EngineActivity.getInstance();
			Session session = Session.getActiveSession();
			// Both open paths below use this same callback object, so session state changes reach
			// it whichever branch runs.
			final SessionStatusCallback fcb = new SessionStatusCallback(user_data, callback);
			
			Session.OpenRequest openRequest =
			        new Session.OpenRequest(me).setCallback(fcb);
			if (openRequest != null)
			{
			    // Posts made under this session default to a friends-only audience.
			    openRequest.setDefaultAudience( SessionDefaultAudience.FRIENDS );
			    openRequest.setPermissions( READ_PERMISSIONS );
			    openRequest.setLoginBehavior( SessionLoginBehavior. SSO_WITH_FALLBACK );
			}
	
			// A session that is neither opened nor closed is opened with the prepared request,
			// which asks for READ_PERMISSIONS with SSO fallback. Any other state goes through
			// openActiveSession instead, which ignores those settings, as does a missing active
			// session: openActiveSession makes one.
			if (session != null && !session.isOpened() && !session.isClosed()) 
	        {
	        	session.openForRead( openRequest );
	        } 
	        else 
	        {
	            Session.openActiveSession( me, true, fcb );
	        }
		}
	    catch (Exception exc) 
	    {
	    	Error.processException( "facebookLogin", exc );
		}
		
	}

	/**
	 * Fetches the user's pending app requests and hands each one with non-empty data to
	 * OnRecieveNotify on the GL thread, one call per request. An SDK error or missing graph object
	 * ends without any callback; only an exception while parsing reports FB_OS_FAILURE.
	 */
	static void receiveNotify(final int user_data, final int callback)
	{
	    try 
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				final EngineActivity me = EngineActivity.getInstance();;
				
				Request request = Request.newGraphPathRequest(session, "me/apprequests", new Request.Callback() 
				{
					public void onCompleted(Response response) 
					{
						try 
						{
							boolean isErrorState = (response.getError() != null);
							if (!isErrorState)
							{
								GraphObject graphObject = response.getGraphObject();
								if (graphObject != null)
								{
			
									JSONArray data = (JSONArray)graphObject.getProperty("data");
									int len = data.length();
									
									for (int i = 0; i < len; ++i)
									{
										JSONObject obj = data.getJSONObject(i);
										final String notify_id = obj.getString("id");
										// The sender id is nested under "from"; a missing sender
										// throws, and calls already queued for earlier requests
										// are still delivered before the failure call.
										final String from = obj.getJSONObject("from").getString("id");
										// optString returns an empty string when "data" is absent,
										// so such requests are filtered out by the length check.
										final String notify_data = obj.optString("data");
										
										// Requests with empty or no data (such as invites) are
										// skipped and never deleted.
										if (notify_data != null && notify_data.length() > 0)
										{
											me.runOnGLThread(new Runnable()
								        	{
												@Override 
												public void run()
												{
													// The engine's return value decides deletion: true
													// deletes the request through deleteNotify, and
													// false keeps it, so it is offered again on the next
													// receiveNotify.
													if (NativeDelegate.OnRecieveNotify(FB_OS_SUCCESS, from, notify_data, user_data, callback ))
														deleteNotify( notify_id );
												}
											});
										}
											
									};
									
								}
							}
							
						} 
						catch (Exception e)
						{
							Error.processException( e );
							me.runOnGLThread(new Runnable()
							{
								@Override 
								public void run()
								{
									NativeDelegate.OnRecieveNotify( FB_OS_FAILURE, null, null, user_data, callback );		
								}
							});
						}
					}
				});
				
			    Helpers.runFbRequestOnUiThread(me, request);
			}
		}
	    catch (Exception exc) 
	    {
	    	Error.processException( "facebookReceiveNotify", exc );
		}
	}
	
	/**
	 * Deletes one app request by id with a DELETE request. It needs an open session and an
	 * activity, and the response is ignored, so the caller never learns whether deletion
	 * succeeded.
	 */
	static void deleteNotify(final String notify_id)
	{
		try 
		{
			Session session = Session.getActiveSession();
			if (session != null && session.isOpened() && !session.isClosed()) 
			{
				final EngineActivity me = EngineActivity.getInstance();
				if (me != null)
				{
					Bundle param = new Bundle();                
					// The "method=delete" parameter is sent alongside the DELETE verb.
					param.putString("method" , "delete");
					
					Request r = new Request(session, notify_id, param, HttpMethod.DELETE, new Request.Callback() 
					{
			            public void onCompleted(Response response) 
			            {
			               return;
			            }   
			        });
			
			        Helpers.runFbRequestOnUiThread(me, r);
				}
			}
		}
		catch (Exception exc) 
		{
			Error.processException( "facebookdeleteNotify", exc );
		}	
	}
	
	/**
	 * POSTs the given achievement to /me/achievements, but only when the granted permissions
	 * include every entry of PUBLISH_PERMISSIONS; otherwise nothing is sent. The result is only
	 * logged.
	 */
	static void postAchievement(final String achievement)
	{
		try
		{
			EngineActivity me = EngineActivity.getInstance();
			if (me != null)
			{
				Session session = Session.getActiveSession();
				// With no active session this call throws, and the outer catch logs the exception.
				List<String> permission = session.getPermissions();
				if (permission.containsAll(PUBLISH_PERMISSIONS))
				{
					// post achievement
					Bundle params = new Bundle();
					params.putString("achievement", achievement);
	
					Request r = new Request(session, "/me/achievements", params,
				    HttpMethod.POST,
				    new Request.Callback() {
				        public void onCompleted(Response response) {
				            try {
				            	Log.d(TAG_ENGINE, "achievement requestCompleted");
				            	Log.d(TAG_ENGINE, "Response:" + response.getRawResponse());
								// Any exception thrown while logging the response is ignored by
								// the empty catch below.
								Log.d(TAG_ENGINE, "error: " + response.getError().getErrorMessage());
							} catch (Exception e) {} 
				        }
				    });
				    Helpers.runFbRequestOnUiThread(me, r);
				}
			}
		}
		catch (Exception exc)
		{
			Error.processException(exc);
		}
	}
	
	/**
	 * POSTs a story built from storyParams, again only when all PUBLISH_PERMISSIONS are granted,
	 * and only logs the result.
	 */
	static void postStory(final String appId, final String actionType, final Map<String, String> storyParams)
	{
		try
		{
			EngineActivity me = EngineActivity.getInstance();
			if (me != null)
			{
				Session session = Session.getActiveSession();
				List<String> permission = session.getPermissions();
				if (permission.containsAll(PUBLISH_PERMISSIONS))
				{
					Bundle params = new Bundle();
					// appId and actionType are joined with nothing between them: "a" and "b" give
					// "/me/ab", so any separator must already be part of one of the arguments.
					String endPoint = "/me/" + appId + actionType;
					// Each map entry becomes one string parameter; a null map throws and is logged
					// by the outer catch.
					for (Map.Entry<String, String> entry : storyParams.entrySet()) 
					{
						params.putString(entry.getKey(), entry.getValue());
					}

					Request r = new Request(session, endPoint, params,
				    HttpMethod.POST,
				    new Request.Callback() 
					{
				        public void onCompleted(Response response) 
				        {
				            try 
				            {
				            	Log.d(TAG_ENGINE, "story posting requestCompleted");
				            	Log.d(TAG_ENGINE, "Response:" + response.getRawResponse());
				            	Log.d(TAG_ENGINE, "error: " + response.getError().getErrorMessage());
							} catch (Exception e) {} 
				        }
				    });
				    Helpers.runFbRequestOnUiThread(me, r);
				}
			}
		}
		catch (Exception exc)
		{
			Error.processException(exc);
		}
	}
}
