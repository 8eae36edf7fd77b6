/*
 * Small static helpers for the engine: reading an int out of a loosely typed value, running a
 * Facebook request batch on the UI thread, and showing Facebook request or feed web dialogs full
 * screen.
 */
package com.norrivik.engine;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

public class Helpers {
	// returns the object as an int, or default_value if it is null or not an Integer
	public static int goGetIntValue(Object object, int default_value) {
		if (object != null) {
			try {
				// The cast unboxes only an Integer. Any other type, such as a Long 5L, throws
				// ClassCastException, which is swallowed so default_value is returned unchanged.
				default_value = (int) object;
			} catch (Exception e) {
			}
		}
		
		return default_value;
	}

	public static void runFbRequestOnUiThread(EngineActivity me, final Request request) {
		// The batch is started from the activity's UI thread. Any exception it throws is passed to
		// Error.processException, tagged with this method's name.
		me.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Request.executeBatchAsync(request);
				} catch (Exception e) {
					Error.processException("runFbRequestOnUiThread", e);
				}
			}
		});
	}
	
	public static void showRequestDialogWithoutNotificationBar(Context context, Bundle params, WebDialog.OnCompleteListener listener) {
		WebDialog dialog = new WebDialog.RequestsDialogBuilder(context, Session.getActiveSession(), params).setOnCompleteListener(listener).build();
		// The full-screen flag is set on the dialog window before show(), so the dialog first
		// appears with the status bar hidden.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();
	}

	public static void showFeedDialogWithoutNotificationBar(Context context, Bundle params, WebDialog.OnCompleteListener listener) {
		// Same as the request dialog, but built as a feed dialog with the same active session.
		WebDialog dialog = new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), params).setOnCompleteListener(listener).build();
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.show();
	}
}
