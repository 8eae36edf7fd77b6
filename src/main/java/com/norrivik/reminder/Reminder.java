/*
 * Parses "id;message;delay;" and schedules it with AlarmReceiver.setAlarm, with the delay in
 * seconds. "7;Play;3600;" gives id 7, message Play and delay 3600. The trailing semicolon is
 * required, and the message cannot contain ';'.
 */
package com.norrivik.reminder;

import android.util.Log;

public class Reminder {
    public static void startReminder(String _params) {
        int start = 0, end = _params.indexOf(';', start);
        String id = _params.substring(start, end);
        Log.d("Reminder.startReminder", "Id = " + id);
        start = end + 1;
        end = _params.indexOf(';', start);
        String msg = _params.substring(start, end);
        Log.d("Reminder.startReminder", "Message: " + msg);
        start = end + 1;
        end = _params.indexOf(';', start);
        String delay = _params.substring(start, end);
        Log.d("Reminder.startReminder", "Delay = " + delay + ".");
        AlarmReceiver.setAlarm(id, msg, Integer.parseInt(delay));
    }
}
