/*
 * Follows a reminder through Android services. startReminder schedules an RTC_WAKEUP alarm, and
 * firing it makes AlarmReceiver post a notification. Tapping that notification opens
 * ProxyActivity, which removes it and starts EngineActivity, and the engine then receives the
 * reminder id. A second test checks that ProxyActivity ends the process when the package signature
 * differs from its fixed key.
 */
package com.norrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.EngineApp;
import com.norrivik.engine.Natives;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Before
    public void setUp() {
        // Starts recording the engine calls that Natives.lines() later lists.
        Natives.record();
    }

    /** The engine's reminder, from startReminder to the engine hearing its id after the tap. */
    @Test
    public void tappedReminderReachesEngine() throws Exception {
        EngineApp app = EngineApp.getApp();
        long before = System.currentTimeMillis();
        // The argument reads id "r1", text "Come back" and a delay of 3600 s. That gives 3600 ×
        // 1000 = 3600000 ms added to the current time, so the trigger lies between before and
        // after plus that amount.
        Reminder.startReminder("r1;Come back;3600;");
        long after = System.currentTimeMillis();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 3600000L && alarm.getTriggerAtMs() <= after + 3600000L);

        // Firing delivers the alarm's broadcast; idling the main looper lets the receiver post its
        // notification.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(AlarmReceiver.NOTIFICATION_ID);
        assertNotNull("the alarm posted no notification", notification);
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(EngineApp.getAppName(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The alarm fires once; nothing stays scheduled after it.
        assertNull("the fired alarm stays scheduled", alarms.peekNextScheduledAlarm());

        // The saved intent is what the tap would send. resolveActivity proves that some declared
        // activity handles it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertNotNull(app.getPackageManager().resolveActivity(tap, 0));
        // Only create is needed, because ProxyActivity cancels the notification and starts the
        // engine from onCreate.
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, tap).create();
        assertNull("the tap left the notification shown", shadowOf(nm).getNotification(AlarmReceiver.NOTIFICATION_ID));
        Intent engine = shadowOf(proxy.get()).getNextStartedActivity();
        assertEquals(EngineActivity.class.getName(), engine.getComponent().getClassName());

        // The engine activity is built from the proxy's intent, which carries the reminder. glIdle
        // runs the GL calls that report the id.
        ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class, engine)
                .create().start().resume();
        Natives.glIdle(controller.get());
        assertTrue(Natives.lines().contains("onReturnInGameFromComplexNotification(r1)"));
        // Once the id has been delivered, the app's stored reminder id is empty.
        assertEquals("", app.getReminderId());

        controller.pause().stop().destroy();
        proxy.destroy();
    }

    /** ProxyActivity's signature check ends the process when a certificate lacks the fixed key. */
    @Test
    public void foreignSignatureKillsProcess() {
        EngineApp app = EngineApp.getApp();
        // Replaces the package's certificates with a single one that lacks the key ProxyActivity
        // checks for.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        // The killed list is cleared before and after, so no other test sees this kill.
        ShadowProcess.clearKilledProcesses();
        Robolectric.buildActivity(ProxyActivity.class, new Intent(app, ProxyActivity.class)).create().destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }
}
