/*
 * Stand-in for MobileAppTracker's install-referrer receiver (its tracking service is not
 * available): takes the referrer broadcast and does nothing with it.
 */
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Tracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
