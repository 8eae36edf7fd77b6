/*
 * Stand-in for Google Cloud Messaging of Google Play Services (not served by Maven Central; GCM
 * itself is shut down): registering gives this app a push token; messages are the intents a test
 * or the example delivers as GCM would.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;
    private String token;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** The registration token of this app; the same one on each call. */
    public synchronized String register(String... senderIds) throws IOException {
        // senderIds are ignored here, so one token serves any sender; GCM registers for the
        // senders given.
        if (token == null) {
            token = "APA91" + UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /** A message's type: its "message_type" extra, a plain message when it has none. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
