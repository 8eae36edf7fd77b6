/*
 * Stand-in for Parse push subscriptions (the Parse service is shut down): records the channels
 * subscribed to and reports success.
 */
package com.parse;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ParsePush {
    /** The channels this device is subscribed to. */
    public static final Set<String> channels = new LinkedHashSet<String>();

    private ParsePush() {
    }

    public static void subscribeInBackground(String channel, SaveCallback callback) {
        channels.add(channel);
        if (callback != null) {
            callback.done(null);
        }
    }
}
