/*
 * Receives push broadcasts and forwards each intent through startWakefulService, retargeted at
 * GCMIntentService in this app's package. A wake lock is therefore held while the service starts,
 * and the broadcast result is set to OK.
 */
package com.tortabex.poonkle.android.sdk.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        ComponentName comp = getIntentServiceComponent(context);
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }

    protected ComponentName getIntentServiceComponent(Context context) {
        return new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
    }

}
