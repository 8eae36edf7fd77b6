/*
 * Stand-in for Offset of the Amazon In-App Purchasing v1 SDK: where purchase updates resume; here
 * the count of the user's entitlements already reported, written as a number.
 */
package com.amazon.inapp.purchasing;

public final class Offset {
    public static final Offset BEGINNING = new Offset(0);

    final int mPosition;

    Offset(int position) {
        mPosition = position;
    }

    public static Offset fromString(String offset) {
        return new Offset(Integer.parseInt(offset));
    }

    @Override
    public String toString() {
        return String.valueOf(mPosition);
    }
}
