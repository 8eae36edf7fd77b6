package com.telbevio.sdk;

/**
 * A view's taps: when the last one was and how many came close together.
 */
public final class TimestampTag {

    /**
     * Milliseconds as System.currentTimeMillis() gives them, the way WelcomeClickListener compares
     * it.
     */
    public long time;
    public int count;

    public TimestampTag(long time, int count) {
        this.time = time;
        this.count = count;
    }
}
