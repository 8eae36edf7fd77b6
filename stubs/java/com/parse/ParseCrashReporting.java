/*
 * Stand-in for Parse's crash reporting (a separate jar of the shut-down Parse service): records
 * that it was enabled.
 */
package com.parse;

import android.content.Context;

public final class ParseCrashReporting {
    static boolean enabled;

    private ParseCrashReporting() {
    }

    public static void enable(Context context) {
        enabled = true;
    }
}
