package com.telbevio.sdk;

/**
 * Checks on strings.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String text) {
        // Null and "" both count as empty; whitespace-only text does not.
        return text != null && text.length() != 0;
    }
}
