/*
 * Stand-in for the Flurry analytics SDK (not served by any registry): the one member the engine
 * calls. It writes the reported error to the log instead of sending it.
 */
package com.flurry.android;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onError(String errorId, String message, String errorClass) {
        android.util.Log.w("FlurryAgent", errorClass + ": " + errorId + ": " + message);
    }
}
