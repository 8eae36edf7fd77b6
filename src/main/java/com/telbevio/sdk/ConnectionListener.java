package com.telbevio.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the connectivity change: when the network comes back before the device is authorized, the
 * authorization is fetched.
 */
public class ConnectionListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fires on every connectivity broadcast, so the check skips both a lost network and an
        // authorized device.
        if (RequestManager.getInstance().isConnected() && !AuthManager.getInstance().isAuthorized()) {
            new FetchTask(context, null).start();
        }
    }
}
