package com.telbevio.sdk;

import android.content.Context;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of dates: the time left until a validity ends, and a date.
 */
public final class ValidationHelper {

    private ValidationHelper() {
    }

    /**
     * The time left until the end of the last valid day ("2d 03:04:05", or "03:04:05" under a day);
     * the message is sent a second later to show it again. Once it has ended, the app's text for
     * that, and the message is not sent.
     */
    public static String formatValidity(Context context, Day validity, Message message) {
        Calendar end = Calendar.getInstance();
        end.clear();
        // Calendar months are 0-based, hence month - 1. day + 1 gives the midnight that starts the
        // next day, so the last valid day counts in full; day 31 rolls into the next month.
        end.set(validity.year, validity.month - 1, validity.day + 1);
        // Whole seconds, rounded toward zero.
        long left = (end.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        if (left <= 0) {
            return ResourceHelper.getString(context, "validity_expired");
        }
        message.getTarget().sendMessageDelayed(message, 1000);
        String time = String.format(Locale.US, "%02d:%02d:%02d", left / 3600 % 24, left / 60 % 60, left % 60);
        // Example: 183845 seconds left is 2 days, 3 h, 4 min and 5 s, which gives "2d 03:04:05".
        return left >= 86400 ? (left / 86400) + "d " + time : time;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(date);
    }
}
