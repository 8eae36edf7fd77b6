/*
 * setUp stores an Android id and reads the device id derived from it, which is used as the Parse
 * user name, password and profile key. The tests rely on the Parse calls finishing their callbacks
 * before they return, since each result is read straight after the call. initParse signs up or
 * logs in that user, and it keeps the found Profile's object id in the private static field
 * profileObjectId, which foundProfileId reads by reflection. knownDevice stores a user and profile
 * before initParse to play a returning device. ParseAnalytics.events is a shared list, cleared in
 * setUp and again where only later events matter.
 */
package com.norrivik.engine.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.norrivik.engine.EngineApp;
import com.norrivik.engine.Log;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;

/** The player's Parse user, profile and events, as the engine drives them through ParseDelegate. */
@RunWith(RobolectricTestRunner.class)
public class ParseDelegateTest {
    private String deviceId;

    @Before
    public void setUp() {
        // the device's part: every device has an Android id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Read after the Android id is written, so the device id is built from that value.
        deviceId = EngineApp.getDeviceId_2();
        // The events list is static and would otherwise hold events from earlier tests.
        ParseAnalytics.events.clear();
        ShadowLog.clear();
        Log.isDebug = true; // a debug build, which logs ParseDelegate's errors
    }

    @After
    public void tearDown() {
        // Resetting the flag keeps later tests in the same JVM from running as a debug build.
        Log.isDebug = false;
    }

    @Test
    public void newDeviceSignsUpAndItsFirstSaveCreatesTheProfile() throws Exception {
        ParseDelegate.initParse(null);

        final ParseUser[] loggedIn = new ParseUser[1];
        // The same credentials log in only if initParse signed that user up.
        ParseUser.logInInBackground(deviceId, deviceId, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                loggedIn[0] = user;
            }
        });
        assertNotNull("signed up with the device id as name and password", loggedIn[0]);
        // A new device has no Profile, so no object id is kept.
        assertNull(foundProfileId());
        assertEquals("AppOpened", ParseAnalytics.events.get(0).name);

        // With no profile id kept, saving creates the Profile that profile() then finds by
        // deviceId.
        ParseDelegate.saveProfile(map("coins", "10"));
        ParseObject profile = profile();
        assertEquals("10", profile.get("coins"));
    }

    @Test
    public void knownDeviceLogsInAndFindsItsProfile() throws Exception {
        // The user and profile must exist before initParse runs, or it would sign up instead.
        String profileId = knownDevice();

        ParseDelegate.initParse(null);

        assertEquals(profileId, foundProfileId());
        // Any login or lookup failure would have logged under TAG, because isDebug is on.
        assertTrue("no login or lookup error: " + ShadowLog.getLogsForTag(ParseDelegate.TAG),
                ShadowLog.getLogsForTag(ParseDelegate.TAG).isEmpty());
    }

    @Test
    public void saveProfileUpdatesTheProfileFound() throws Exception {
        String profileId = knownDevice();
        ParseDelegate.initParse(null);

        ParseDelegate.saveProfile(map("coins", "25"));

        ParseObject profile = profile();
        // The same object id and the untouched "level" of "7" show the profile was updated rather
        // than replaced, with only "coins" changed.
        assertEquals(profileId, profile.getObjectId());
        assertEquals("25", profile.get("coins"));
        assertEquals("7", profile.get("level"));
    }

    @Test
    public void eventsAreTrackedWithTheDeviceId() {
        ParseDelegate.initParse(null);
        // Drops the AppOpened event from initParse, so the indices below start with logEvent.
        ParseAnalytics.events.clear();

        ParseDelegate.logEvent("level_won");
        ParseDelegate.logEventWithParams("purchase", map("item", "sword"));

        assertEquals("level_won", ParseAnalytics.events.get(0).name);
        // logEvent adds the device id as its only dimension.
        assertEquals(map("deviceId", deviceId), ParseAnalytics.events.get(0).dimensions);
        assertEquals("purchase", ParseAnalytics.events.get(1).name);
        HashMap<String, String> expected = map("item", "sword");
        // logEventWithParams keeps the given entries and adds "deviceId" to them.
        expected.put("deviceId", deviceId);
        assertEquals(expected, ParseAnalytics.events.get(1).dimensions);
    }

    /** What the Parse service holds for a device that played before: its user and its profile. */
    private String knownDevice() {
        ParseUser user = new ParseUser();
        user.setUsername(deviceId);
        user.setPassword(deviceId);
        user.signUpInBackground(null);
        ParseObject profile = new ParseObject("Profile");
        profile.put("deviceId", deviceId);
        profile.put("coins", "10");
        profile.put("level", "7");
        profile.saveInBackground(null);
        // The object id is read right after saveInBackground, which assumes the save has already
        // completed.
        return profile.getObjectId();
    }

    private ParseObject profile() {
        // A one-element array lets the anonymous callback hand its result out.
        final ParseObject[] found = new ParseObject[1];
        new ParseQuery<ParseObject>("Profile").whereEqualTo("deviceId", deviceId)
                .getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        found[0] = object;
                    }
                });
        assertNotNull("the device's profile", found[0]);
        return found[0];
    }

    private static String foundProfileId() throws Exception {
        // The private static field is read with reflection; null means no profile was found.
        Field field = ParseDelegate.class.getDeclaredField("profileObjectId");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }
}
