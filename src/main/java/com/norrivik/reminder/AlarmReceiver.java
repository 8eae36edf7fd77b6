/*
 * Schedules one-shot reminder notifications. setAlarm registers an RTC_WAKEUP alarm that
 * broadcasts to this receiver with the message and id as extras. It uses the id's hashCode as the
 * request code, so setting the same id again replaces its pending alarm. When the alarm fires,
 * onReceive posts a notification that opens ProxyActivity with the id. It then cancels the alarm
 * registered under that id. Every notification uses NOTIFICATION_ID, so a new reminder replaces
 * the one still shown.
 */
package com.norrivik.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.norrivik.engine.EngineApp;
import com.norrivik.engine.Log;
import com.norrivik.engine.R;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * ProxyActivity cancels by this same id when the notification is opened.
     */
    public static final int NOTIFICATION_ID = 5678646;

    private void sendNotification(Context context, String _msg, String _id) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, ProxyActivity.class);
        notificationIntent.putExtra(ALARM_ID, _id);
        // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent,
        // whose id extra is overwritten by the latest reminder.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(EngineApp.getAppName())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(_msg))
                .setContentText(_msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    public static final String ALARM_MSG = "AlarmMessageExt";
    public static final String ALARM_ID = "AlarmMessageId";

    /**
     * mDelay is in seconds from now. For example, 3600 schedules the alarm one hour ahead.
     */
    public static void setAlarm(String mId, String mMsg, int mDelay) {
        Context context = EngineApp.getApp();

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, mDelay);
        long when = calendar.getTimeInMillis();
        // A negative time is only logged, and the alarm is still registered.
        if (when < 0) {
            Log.d("engine", "setAlarm - cant set2:" + mDelay);
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(ALARM_MSG, mMsg);
        intent.putExtra(ALARM_ID, mId);
        // Two ids with equal hashCode map to the same alarm, so the later call replaces the
        // earlier one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, mId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, when, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle ext = intent.getExtras();
        String notification_message = ext.getString(ALARM_MSG);
        String id = ext.getString(ALARM_ID);
        Log.d("onHandleIntent", "sendNotification(" + notification_message + ")");
        sendNotification(context, notification_message, id);
        completeWakefulIntent(intent);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent ar_intent = new Intent(context, AlarmReceiver.class);
        int hashCode = id.hashCode();
        // PendingIntent matching ignores extras, so this bare intent with the same component and
        // request code finds the alarm scheduled for this id.
        PendingIntent par_intent = PendingIntent.getBroadcast(context, hashCode, ar_intent, 0);
        alarmMgr.cancel(par_intent);
    }
}
