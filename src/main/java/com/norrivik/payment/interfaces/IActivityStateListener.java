/*
 * Declares the activity lifecycle callbacks that a payment system receives, each passed a context
 * and a handler, plus an activity-result hook that answers with a boolean.
 */
package com.norrivik.payment.interfaces;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public interface IActivityStateListener {
	void onCreate(Context context, Handler handler);
	void onDestroy(Context context, Handler handler);
	void onStart(Context context, Handler handler);
	void onStop(Context context, Handler handler);
	void onPause(Context context, Handler handler);
	void onResume(Context context, Handler handler);
	boolean onActivityResult (Context context, int requestCode, int resultCode, Intent data);
}
