package com.telbevio.sdk;

/**
 * A way to sort offers: the key of its name, its label in the app's language, and the direction
 * chosen (NONE, DOWN or UP).
 */
public final class SortOption {

    public static final int NONE = 0;
    public static final int DOWN = 1;
    public static final int UP = 2;

    public final String nameKey;
    public String label;
    /**
     * Every option starts with no direction, which the sort row shows as neither button checked.
     */
    public int direction = NONE;

    SortOption(String nameKey) {
        this.nameKey = nameKey;
    }
}
