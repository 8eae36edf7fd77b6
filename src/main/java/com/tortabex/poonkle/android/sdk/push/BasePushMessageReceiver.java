/*
 * Base receiver that hands each received intent to the subclass's onMessageReceive and does not
 * use the context.
 */
package com.tortabex.poonkle.android.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BasePushMessageReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        onMessageReceive(intent);
    }

    protected abstract void onMessageReceive(Intent intent);

}
