/*
 * Stand-in for Parse analytics (the Parse service is shut down): keeps the events tracked, in
 * order; an app open is kept as an event named "AppOpened".
 */
package com.parse;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ParseAnalytics {
    /** An event tracked: its name and its dimensions (null for an app open). */
    public static final class Event {
        public final String name;
        public final Map<String, String> dimensions;

        Event(String name, Map<String, String> dimensions) {
            this.name = name;
            this.dimensions = dimensions;
        }
    }

    /** The events tracked since the process started. */
    public static final List<Event> events = new CopyOnWriteArrayList<Event>();

    private ParseAnalytics() {
    }

    public static void trackAppOpened(Intent intent) {
        events.add(new Event("AppOpened", null));
    }

    public static void trackEvent(String name, Map<String, String> dimensions) {
        events.add(new Event(name, new HashMap<String, String>(dimensions)));
    }
}
