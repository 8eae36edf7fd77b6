/*
 * With an Android id set and Parse initialised, one INSTALL_REFERRER broadcast must give exactly
 * one "referrer" event. That event carries the raw referrer string and a version made of the
 * package name and version name joined by a colon.
 */
package com.norrivik.engine.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.parse.ParseDelegate;
import com.parse.ParseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InstallBroadcastReceiverTest {

    @Test
    public void referrerBroadcastIsReportedWithTheVersion() {
        // The Android id is written before the activity starts, so a device id exists.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
        try {
            ParseDelegate.initParse(null);
            // Removes initParse's own events, which makes the referrer event the only one counted.
            ParseAnalytics.events.clear();

            controller.get().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .putExtra("referrer", "utm_source=news&debugMode=1"));
            // The broadcast reaches its receiver only when the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, ParseAnalytics.events.size());
            ParseAnalytics.Event event = ParseAnalytics.events.get(0);
            assertEquals("referrer", event.name);
            assertEquals("utm_source=news&debugMode=1", event.dimensions.get("referrer"));
            // The version pairs the package name with the version name, "1.0" here.
            assertEquals("com.norrivik.toydefense4:1.0", event.dimensions.get("version"));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
