package com.telbevio.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Lets the SDK's background requests and images finish: runs the main looper until the condition holds. */
public final class Waiting {

    public interface Condition {
        boolean holds() throws Exception;
    }

    private Waiting() {
    }

    public static void until(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs work already posted to the main thread, so callbacks that background threads
            // posted get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            // Fails after 10 s of wall time; the 10 ms sleep lets background threads progress
            // between checks.
            assertTrue("waited 10 s in vain", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
