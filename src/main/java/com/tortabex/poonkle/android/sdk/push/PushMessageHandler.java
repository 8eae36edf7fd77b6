/*
 * Turns a push payload into a status-bar notification, rebroadcasts the payload inside the app,
 * and then posts a delivery confirmation, in that order. The n_id extra serves as the notification
 * id, the pending-intent request code and the id reported to the server, so it must be a decimal
 * integer string.
 */
package com.tortabex.poonkle.android.sdk.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class PushMessageHandler {

    public void handleMessage(Context context, Bundle extras) {
        int notificationId = createNotification(context, extras);
        sendBroadcastMessageToUser(context, extras);
        // The confirmation post blocks on the calling thread, so handleMessage must not run on the
        // main thread.
        StatisticsService.sendDeliveringConfirmation(context, notificationId);
    }

    private int createNotification(Context context, Bundle extras) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String msg = extras.getString("message");
        String title = extras.getString("title");
        // A missing title shows as empty text. The message is not defaulted.
        if (title == null) {
            title = "";
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(getApplicationIcon(context, extras.getString("image")))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true);

        // Sound
        if ("true".equals(extras.getString("sound_on"))) {
            Uri sound;
            if (extras.containsKey("sound")) {
                sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + extras.getString("sound"));
            } else {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            notificationBuilder.setSound(sound);
        }

        // parseInt throws NumberFormatException for a missing or non-numeric n_id, which stops
        // handleMessage before the broadcast and the confirmation.
        int notificationId = Integer.parseInt(extras.getString("n_id"));
        Intent intent = new Intent(context, PushHandlerActivity.class);
        intent.putExtras(extras);
        // Using the id as the request code keeps pending intents for different notifications
        // distinct, so each tap carries its own extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, 0);

        notificationBuilder.setContentIntent(contentIntent);
        notificationManager.notify(notificationId, notificationBuilder.build());

        return notificationId;
    }

    private void sendBroadcastMessageToUser(Context context, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
        intent.putExtras(extras);
        // Only receivers holding the app's C2D_MESSAGE permission get this broadcast.
        context.sendBroadcast(intent, context.getPackageName() + ".permission.C2D_MESSAGE");
    }

    private int getApplicationIcon(Context context, String iconName) {
        int iconId = context.getApplicationInfo().icon;
        if (iconName != null) {
            // getIdentifier returns 0 when no drawable has that name, and then the app icon is
            // kept.
            int customId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            if (customId != 0) {
                iconId = customId;
            }
        }
        return iconId;
    }

}
