/*
 * Stand-in for the Tapjoy Connect SDK's log switch (the SDK is not served by any registry): the one
 * member the payment expansion calls. Nothing else of Tapjoy runs, so it only keeps the setting.
 */
package com.tapjoy;

public class TapjoyLog {
    private static boolean sLogging;

    /**
     * The flag is only stored and never read, unlike Tapjoy, where this switches the SDK's log
     * output.
     */
    public static void enableLogging(boolean enable) {
        sLogging = enable;
    }
}
