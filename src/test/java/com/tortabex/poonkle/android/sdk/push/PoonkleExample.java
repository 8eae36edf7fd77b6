/*
 * Runs the push SDK once, end to end, under Robolectric. Initialize and two events go to a server
 * started on loopback, then a push is delivered the way GCM would deliver it: an ordered broadcast
 * whose receiver starts GCMIntentService. The test runs that service by hand, waits for the
 * server's delivery report, and prints the notification shown and every request the server
 * recorded.
 */
package com.tortabex.poonkle.android.sdk.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.tortabex.poonkle.server.PoonkleServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The Poonkle push SDK against its stand-in server on loopback: initialize, two events, then a
 * push delivered as GCM would deliver it. Prints what the server received.
 * Run with: mvn test -Dtest=PoonkleExample
 */
@RunWith(RobolectricTestRunner.class)
public class PoonkleExample {

    @Test
    public void run() throws Exception {
        PoonkleServer server = PoonkleServer.start();
        // Clearing first keeps only this run's requests in the printout.
        server.received().clear();
        System.out.println("Poonkle host: " + Constants.poonkleHost);
        Application app = RuntimeEnvironment.getApplication();
        // The ANDROID_ID is set before initialize, since the device id the SDK sends derives from
        // it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        Poonkle.initialize(app, "toydefense4", "1.0", "sender-1");
        Poonkle.fireEvent("game_started");
        Poonkle.fireEvent("level_won", Collections.singletonMap("level", "3"));
        server.await("/api/event_triggered/", 2);

        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "sender-1").putExtra("n_id", "7")
                .putExtra("title", "Game news").putExtra("message", "New towers are ready");
        app.sendOrderedBroadcast(gcm, null);
        // Idling delivers the broadcast, and its receiver records a service start. Robolectric
        // does not run that service itself, so the test builds it.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        server.await("/api/message_delivered/", 1);
        // The n_id extra 7 becomes the notification's id.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        System.out.println("Notification 7: " + shadowOf(shown).getContentTitle() + " / " + shadowOf(shown).getContentText());

        System.out.println("Server received:");
        for (PoonkleServer.Request request : server.received()) {
            System.out.println("  " + request);
        }
    }
}
