package com.telbevio.sdk;

import java.io.Serializable;
import java.util.Locale;

/**
 * A day: the last day an offer or a coupon is valid, or a birth date. The month counts from 1.
 */
public final class Day implements Serializable {

    public final int year;
    public final int month;
    public final int day;

    public Day(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The day of a yyyy-MM-dd text, null for none. */
    static Day parse(String text) {
        // Null or empty text gives no day. Otherwise three dash-separated numbers are needed:
        // fewer throw, and extra ones are ignored.
        if (text == null || text.length() == 0) {
            return null;
        }
        String[] parts = text.split("-");
        return new Day(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /** yyyy-MM-dd. */
    @Override
    public String toString() {
        // Locale.US keeps ASCII digits. The year pads to four digits, the month and day to two.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
