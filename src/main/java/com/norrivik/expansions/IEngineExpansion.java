/*
 * Callbacks an expansion gets from ExpansionsManager when it is added or removed, on activity
 * results, and on lifecycle changes.
 */
package com.norrivik.expansions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public interface IEngineExpansion {

	void onAddExpansion(); 
	void onRemoveExpansion();
	
	void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
	void onActivitySateChange(ActivityState what, Context context, Handler handlerForRunOnUiThread);
}
