/*
 * Identifies a level bucket for stored metrics: a level number plus a timestamp that is set only
 * when the level is marked new. Equality and hashing depend on both fields.
 */
package com.eltenix.core.logic;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;

public class LevelData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int level;
    /**
     * Zero means the level was not marked new.
     */
    private long timestamp = 0;

    public LevelData() {
        this.level = 1;
    }

    public LevelData(int level, boolean is_new) {
        this.level = level;
        if (is_new) this.timestamp = DeviceUtils.getCurrentUnixTime();
    }

    public int getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public final boolean equals(Object other) {

        if (this == other)
            return true;
        if (!(other instanceof LevelData))
            return false;

        LevelData ld = (LevelData) other;
        // Two objects for the same level differ if their timestamps differ, so they act as
        // separate map keys.
        if (this.level != ld.level)
            return false;

        return this.timestamp == ld.timestamp;
    }

    @Override
    public final int hashCode() {

        int result = level;
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public final String toString() {
        return "Level: " + String.valueOf(level) + " Timestamp: " + String.valueOf(timestamp);
    }
}
