/*
 * Drives a Facebook session login to completion and reports the outcome to native code. On each
 * state change with an open session and no error, it first asks for any missing read permissions,
 * then any missing publish permissions. Each such request leads to a later call here, and only
 * once both sets are granted is NativeDelegate.OnLogin run on the GL thread. Any other state
 * reports OnLogout. userData and callback are passed back unchanged on both paths.
 */
package com.norrivik.facebook;

import com.facebook.Session;
import com.facebook.SessionState;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SessionStatusCallback implements Session.StatusCallback
{
	private final boolean mRequestPermissions = false;

	private int userData = 0;
	private int callback = 0;

	public SessionStatusCallback(int _userData, int _callback)
	{
		userData = _userData;
		callback = _callback;
	}

	@Override
	public void call(final Session session, SessionState state, Exception exception)
	{
		try
		{
			Log.d("engine", String.format("SessionStatusCallback(%s, %s, %s)", session, state, exception));
			final EngineActivity ea = EngineActivity.getInstance();

			if (session.isOpened() && exception == null)
			{
				Log.d("engine", String.format("session.isOpened() && (exception == null)"));
				List<String> permissions = session.getPermissions();

				// Read permissions are checked before publish ones, so at most one permission
				// request is made per call.
				if (!permissions.containsAll(FacebookOperations.READ_PERMISSIONS))
				{
					Log.d("facebook", "permissions: " + permissions.toString());
					session.requestNewReadPermissions(new Session.NewPermissionsRequest(ea, FacebookOperations.READ_PERMISSIONS));
				}
				else if (!permissions.containsAll(FacebookOperations.PUBLISH_PERMISSIONS))
				{
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(ea, FacebookOperations.PUBLISH_PERMISSIONS));
				}
				else
				{
					if (ea != null)
					{
						ea.runOnGLThread(new Runnable()
						{
							@Override
							public void run()
							{
								// retry until the native side accepts the login
								if (!NativeDelegate.OnLogin(userData, callback))
								{
									// The runnable keeps a reference to itself so a timer can post
									// it back to the GL thread. This retries every 100 ms until
									// OnLogin returns true.
									final Runnable loginRetry = this;
									final Timer timer = new Timer("login");
									timer.schedule(
										new TimerTask()
										{
											@Override
											public void run() 
											{
												timer.cancel(); // one retry per timer: its thread ends
												ea.runOnGLThread(loginRetry);
											}
										},
										100 // delay in ms
									);									
								}
							}
						});	
					}
				}
			}
			else
			{
				Log.d("engine", "SessionStatusCallback OnLogout");
				if (ea != null)
				{
					// Runs for a closed session and also for an open one that came with an
					// exception.
					ea.runOnGLThread(new Runnable()
					{
						@Override
						public void run()
						{
							NativeDelegate.OnLogout(userData, callback);
						}
					});
				}
			}
		}
		catch (Exception exc)
		{
			com.norrivik.engine.Error.processException("SessionStatusCallback", exc);
		}
	}

}
