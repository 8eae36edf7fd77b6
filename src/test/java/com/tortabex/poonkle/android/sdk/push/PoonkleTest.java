/*
 * Checks the push SDK against a loopback server started once for the class. It covers device
 * registration, event reports, error logging on an empty reply, and the path of a GCM push from
 * broadcast to notification, delivery report, in-app broadcast and click report. setUp gives each
 * test the same ANDROID_ID, an emptied request log, normal replies, and a receiver that collects
 * the SDK's in-app broadcasts. Server-side checks parse the JSON bodies that await returns.
 * Device-side checks read Robolectric's shadows of the notification manager, the started
 * activities and services, the wake lock and the log.
 */
package com.tortabex.poonkle.android.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norrivik.engine.EngineActivity;
import com.tortabex.poonkle.server.PoonkleServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PoonkleTest {
    private static final String ANDROID_ID = "9774d56d682e549c";
    private static final String DEVICE_ID = "41e29575c7361b2924f701502ca6d932b45b9e51"; // sha1sum of ANDROID_ID

    private static PoonkleServer server;
    private Application app;
    private final List<Intent> received = new ArrayList<Intent>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = PoonkleServer.start();
        // Every request goes to Constants.poonkleHost, so the tests only work if that is this
        // server's URL.
        assertEquals(server.url(), Constants.poonkleHost);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        server.received().clear();
        // Normal replies are switched back on each time, as one test turns empty replies on and
        // the server is shared.
        server.answerEmpty(false);
        // Listens for the package-scoped PUSH_MESSAGE_RECEIVE action and keeps each intent in
        // received, a list that starts empty for each test instance.
        app.registerReceiver(new BasePushMessageReceiver() {
            @Override
            protected void onMessageReceive(Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE"));
    }

    @Test
    public void initializeRegistersTheDevice() throws Exception {
        // A version with a non-ASCII character must arrive unchanged.
        Poonkle.initialize(app, "toydefense4", "1.0-β", "sender-1");

        JSONObject body = new JSONObject(server.await("/api/register_device/", 1).get(0).body);
        assertEquals(DEVICE_ID, body.getString("device_id"));
        // The push token must be what GCM registration for sender-1 gives in this environment.
        assertEquals(GoogleCloudMessaging.getInstance(app).register("sender-1"), body.getString("push_token"));
        assertEquals("toydefense4", body.getString("application_id"));
        assertEquals("1.0-β", body.getString("app_version"));
        assertEquals(app.getResources().getConfiguration().locale.toString(), body.getString("locale"));
        assertEquals("android", body.getString("device_type"));
    }

    @Test
    public void fireEventReachesEventTriggered() throws Exception {
        Poonkle.initialize(app, "toydefense4", "1.0", "sender-1");
        Poonkle.fireEvent("level_won");
        // A Cyrillic parameter value checks that the body's encoding survives the trip.
        Poonkle.fireEvent("shop_open", Collections.singletonMap("item", "Щит"));

        List<PoonkleServer.Request> events = server.await("/api/event_triggered/", 2);
        assertEquals(2, events.size());
        JSONObject plain = new JSONObject(events.get(0).body);
        JSONObject withParams = new JSONObject(events.get(1).body);
        assertEquals("level_won", plain.getString("event_code"));
        assertEquals(DEVICE_ID, plain.getString("device_id"));
        assertEquals("toydefense4", plain.getString("application_id"));
        // An event fired without parameters leaves the key out rather than sending it empty.
        assertFalse(plain.has("event_parameters"));
        assertEquals("shop_open", withParams.getString("event_code"));
        assertEquals("Щит", withParams.getJSONObject("event_parameters").getString("item"));
    }

    /** A reply without a body is an error the SDK logs, not a crash of its background task. */
    @Test
    public void emptyReplyToAnEventIsLoggedAsAnError() throws Exception {
        server.answerEmpty(true);
        Poonkle.initialize(app, "toydefense4", "1.0", "sender-1");
        Poonkle.fireEvent("level_won");
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the countdown runs only after
        // the tasks queued there before it have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, server.await("/api/event_triggered/", 1).size());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PoonkleEventsService");
        // There must be one entry, at ERROR level, under the events tag: the empty reply is logged
        // once.
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
    }

    @Test
    public void gcmMessageIsShownReportedAndBroadcast() throws Exception {
        push(gcmMessage("42"));

        assertEquals(42, new JSONObject(server.await("/api/message_delivered/", 1).get(0).body).getInt("message_id"));
        Notification notification = shadowOf(notifications()).getNotification(42);
        assertEquals("Game news", shadowOf(notification).getContentTitle().toString());
        assertEquals("New towers are ready", shadowOf(notification).getContentText().toString());
        // The small icon must be the launcher drawable from the com.norrivik.engine resources.
        assertEquals(com.norrivik.engine.R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        // The in-app broadcast is delivered on the main looper, so it reaches the receiver only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("New towers are ready", received.get(0).getStringExtra("message"));
    }

    @Test
    public void openingTheNotificationReportsTheClickAndStartsTheApp() throws Exception {
        push(gcmMessage("43"));
        Notification notification = shadowOf(notifications()).getNotification(43);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        // Only create runs: the activity must start EngineActivity with the message id, report the
        // click and finish itself.
        ActivityController<PushHandlerActivity> controller = Robolectric.buildActivity(PushHandlerActivity.class, open).create();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EngineActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("43", started.getStringExtra("n_id"));
        assertTrue(controller.get().isFinishing());
        assertEquals("43", new JSONObject(server.await("/api/message_clicked/", 1).get(0).body).getString("message_id"));
        controller.destroy();
    }

    private Intent gcmMessage(String id) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "sender-1").putExtra("title", "Game news").putExtra("message", "New towers are ready");
        // With a null id the message carries no n_id extra.
        return id != null ? intent.putExtra("n_id", id) : intent;
    }

    /** Delivers a message as GCM does: an ordered broadcast, then the service it starts; returns once it is handled. */
    private void push(Intent message) throws InterruptedException {
        app.sendOrderedBroadcast(message, null);
        // Idling lets the receiver run; it starts GCMIntentService with a held wake lock, which is
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), work.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // The work finishes asynchronously, and its end shows as the wake lock's release, polled
        // up to 500 times every 20 ms, about 10 s.
        Robolectric.buildService(GCMIntentService.class, work).create().startCommand(0, 1);
        for (int i = 0; i < 500 && wakeLock.isHeld(); i++) {
            Thread.sleep(20);
        }
        assertFalse("the wakeful intent was not completed", wakeLock.isHeld());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
