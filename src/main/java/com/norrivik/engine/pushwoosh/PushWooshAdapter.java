/*
 * Connects an Activity to the Pushwoosh push service. onCreate registers two broadcast receivers,
 * starts the PushManager and registers the device for pushes; onPause and onResume unregister and
 * re-register the receivers. One receiver handles incoming push messages by showing their JSON
 * payload as a toast in debug builds, and the other handles registration broadcasts. The
 * registration receiver, like onCreate, ends in checkMessage, which clears Pushwoosh event extras
 * from the Activity's launch intent.
 */
package com.norrivik.engine.pushwoosh;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

public class PushWooshAdapter
{
	private Activity mActivity = null;
	
	public PushWooshAdapter(Activity activity)
	{
		mActivity = activity;
	}
	
	public void onCreate()
	{
        if (mActivity != null)
        {
        	registerReceivers();
        	
        	// Create and start push manager
        	PushManager mPushManager = PushManager.getInstance(mActivity);
        	// A startup or registration failure is only logged, so onCreate still goes on to clear
        	// the launch intent.
        	try
        	{
        		mPushManager.onStartup(mActivity);
        		
        		// Register receiver for push notifications
        		mPushManager.registerForPushNotifications();
        	}
        	catch(Exception e)
        	{
        		Log.e(PushWooshAdapter.class.getSimpleName(), "Exception on startup");
        	}
        	
        	checkMessage(mActivity.getIntent());
        }		
	}
	
	public void onPause()
	{
		if (mActivity != null)
			unregisterReceivers();
	}
	
	public void onResume()
	{
		
		if (mActivity != null)
		{
			registerReceivers();
		}
	}
	
	public void registerReceivers()
	{
		if (mActivity != null)
		{
			// Both action names are prefixed with the package name, so each filter matches only
			// this app's action strings.
			IntentFilter intentFilter = new IntentFilter(mActivity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
			mActivity.registerReceiver(mReceiver, intentFilter);
			mActivity.registerReceiver(mBroadcastReceiver, new IntentFilter( mActivity.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));			
		}
	}
	
	public void unregisterReceivers()
	{
		if (mActivity != null)
		{
			//Unregister receivers on pause
			try
			{
				// Each receiver is unregistered in its own try, so a failure on the first does not
				// stop the second from being unregistered.
				mActivity.unregisterReceiver(mReceiver);
			}
			catch (Exception e)
			{
				// pass. Ignore exception. This can happen if the receiver was already unregistered
			}		
			try
			{
				mActivity.unregisterReceiver(mBroadcastReceiver);
			}
			catch (Exception e)
			{
				// pass. Ignore exception. This can happen if the receiver was already unregistered
			}			
		}
	}

	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() 
	{
		@Override
		public void onRegisterActionReceive(Context context, Intent intent)
		{
			checkMessage(intent);	
		}
	};

	/**
	 * Only checks the passed intent for null; the extras cleared are always those of the
	 * Activity's own intent, not of the argument.
	 */
	public void checkMessage(Intent intent)
	{
		if (null != intent)
		{	
			resetIntentValues();
		}
	}

	/**
	 * Will check main Activity intent and if it contains any PushWoosh data, will clear it
	 */
	private void resetIntentValues()
	{
		if (mActivity != null)
		{
			Intent mainAppIntent = mActivity.getIntent();
			// At most one extra is removed per call, the first present in this order. An intent
			// carrying both PUSH_RECEIVE_EVENT and REGISTER_EVENT keeps REGISTER_EVENT until a
			// later call.
			if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT"))
			{
				mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
			}
			else if (mainAppIntent.hasExtra("REGISTER_EVENT"))
			{
				mainAppIntent.removeExtra("REGISTER_EVENT");
			}
			else if (mainAppIntent.hasExtra("UNREGISTER_EVENT"))
			{
				mainAppIntent.removeExtra("UNREGISTER_EVENT");
			}
			else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT"))
			{
				mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
			}
			else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT"))
			{
				mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
			}

			// Stores the edited intent back so later getIntent calls see it without the removed
			// extra.
			mActivity.setIntent(mainAppIntent);
		}
	}

	// Handling push message
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver()
	{
		@Override
		protected void onMessageReceive(Intent intent)
		{
			// The payload under pw_data_json_string is only displayed here, never parsed.
			showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
		}
	};

	private void showMessage(String message)
	{
		// Outside debug builds the message is dropped without any output.
		if (com.norrivik.engine.Log.isDebug)
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
	}
}
