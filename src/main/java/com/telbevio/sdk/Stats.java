package com.telbevio.sdk;

/**
 * What the SDK keeps about a user between syncs.
 */
public final class Stats {

    private final long lastUpdate;

    /**
     * Package-private, so only SDK code builds stats.
     */
    Stats(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /** When the user's data was last synced, 0 when never. */
    public long getLastUpdate() {
        return lastUpdate;
    }
}
