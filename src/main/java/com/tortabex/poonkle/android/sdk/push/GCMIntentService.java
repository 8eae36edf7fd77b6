/*
 * Handles incoming cloud messages on the service's worker thread: only ordinary message payloads
 * go to PushMessageHandler, every other message type is dropped.
 */
package com.tortabex.poonkle.android.sdk.push;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                new PushMessageHandler().handleMessage(this, intent.getExtras());
            }
        } finally {
            // In finally so the wake lock held for this intent is released even if handling
            // throws.
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

}
