/*
 * Checks EngineApp's static services against a Robolectric application: language chosen from the
 * locale, save files kept by name, a device id derived from ANDROID_ID and kept across launches,
 * app and device information, config strings, detection of other installed editions and clipboard
 * copy. Static fields are reset or swapped through reflection to act as a new launch or another
 * store edition.
 */
package com.norrivik.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.norrivik.toydefense4.App;
import com.parse.ParsePush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.UUID;

/** App start, save files and the device and app information the engine asks EngineApp for. */
@RunWith(RobolectricTestRunner.class)
public class EngineAppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "zh-rCN")
    public void startSetsLanguageLoadsEngineAndSubscribesToPush() {
        // Simplified Chinese for mainland China maps to zh-hans.
        assertEquals("zh-hans", EngineApp.getCurrentLanguage());
        // the engine library is loaded: its natives answer
        assertEquals("PROMO2014", NativeEngineCallbacks.getGamePromocode());
        // a release build subscribes to the "" channel
        assertTrue(ParsePush.channels.contains(""));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void otherChineseKeepsItsLanguageCode() {
        // Chinese for Taiwan stays plain zh.
        assertEquals("zh", EngineApp.getCurrentLanguage());
    }

    @Test
    public void saveFilesAreStoredReplacedListedAndDeleted() {
        EngineApp.fileSave("b.sav", new byte[] { 1, 2 });
        EngineApp.fileSave("a.sav", new byte[] { 3 });
        // Saving under an existing name replaces its bytes instead of adding a second entry.
        EngineApp.fileSave("b.sav", new byte[] { 4 });
        assertArrayEquals(new byte[] { 4 }, EngineApp.getFile("b.sav"));
        // Here a comes before b in the list, though b was saved first.
        assertEquals(Arrays.asList("a.sav", "b.sav"), EngineApp.getFileList());
        EngineApp.fileDelete("a.sav");
        assertFalse(EngineApp.isFileExist("a.sav"));
        assertTrue(EngineApp.isFileExist("b.sav"));
        // A deleted file reads as null.
        assertNull(EngineApp.getFile("a.sav"));
    }

    @Test
    public void deviceIdComesFromAndroidIdAndStaysAcrossLaunches() throws Exception {
        relaunch();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String id = EngineApp.getDeviceId_2();
        // The id is the name-based UUID of the ANDROID_ID string's UTF-8 bytes.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes("utf8")).toString(), id);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // After a new launch with a different ANDROID_ID the first id still comes back, so it is
        // kept beyond memory.
        relaunch();
        assertEquals(id, EngineApp.getDeviceId_2());
    }

    @Test
    public void brokenAndroidIdGivesAnIdThatIsKept() throws Exception {
        relaunch();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String id = EngineApp.getDeviceId_2();
        // This ANDROID_ID value is not used as the id's source, yet the id made in its place is
        // also kept across a launch.
        assertNotEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes("utf8")).toString(), id);
        relaunch();
        assertEquals(id, EngineApp.getDeviceId_2());
    }

    @Test
    public void missingAndroidIdGivesAnId() throws Exception {
        relaunch();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // With no ANDROID_ID at all, a non-empty id is still produced.
        assertFalse(EngineApp.getDeviceId_2().isEmpty());
    }

    @Test
    public void appInformation() {
        assertEquals("1.0", EngineApp.getAppVersion());
        assertEquals("ToyDefense4", EngineApp.getAppName().toString());
        assertEquals("com.norrivik.toydefense4", EngineApp.getAppId());
        assertEquals(app.getApplicationInfo().sourceDir, EngineApp.getApkFilePath());
        // isPlanshet is false at the default screen size; the large qualifier in the next test
        // makes it true.
        assertFalse(EngineApp.isPlanshet());
        assertTrue(EngineApp.isNetworkAvailable());
        // With no active network the check reports false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(EngineApp.isNetworkAvailable());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsATablet() {
        assertTrue(EngineApp.isPlanshet());
    }

    @Test
    public void configStrings() throws Exception {
        // RateMeUrl is built from the package name, here as a market link.
        assertEquals("market://details?id=com.norrivik.toydefense4", EngineApp.getConfigString("RateMeUrl"));
        assertEquals(app.getString(R.string.TweetUrl), EngineApp.getConfigString("TweetUrl"));
        assertEquals(app.getString(R.string.TwitterHashTag), EngineApp.getConfigString("twitterhashtag"));
        // A key in package:type/name form is read as that resource.
        assertEquals("ToyDefense4", EngineApp.getConfigString("com.norrivik.toydefense4:string/app_name"));
        // Unknown keys give an empty string, not null.
        assertEquals("", EngineApp.getConfigString("NoSuchKey"));

        // An App whose package name marks another store edition, swapped into EngineApp's static
        // instance so the static lookups see it.
        EngineApp amazon = new App() {
            @Override
            public String getPackageName() {
                return "com.norrivik.amazon.toydefense4";
            }
        };
        EngineApp google = setApp(amazon);
        try {
            assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.norrivik.amazon.toydefense4",
                    EngineApp.getConfigString("RateMeUrl"));
        } finally {
            // Restored in finally so later tests see the original application.
            setApp(google);
        }
    }

    @Test
    public void otherEditionsAreFoundWhenInstalled() {
        // No other edition is installed at first.
        assertFalse(EngineApp.checkInstalledToyDefense1());
        assertFalse(EngineApp.checkInstalledToyDefense2());
        // This free package counts as the first edition.
        install("com.norrivik.amazon.toydefensefree");
        assertTrue(EngineApp.checkInstalledToyDefense1());
        assertFalse(EngineApp.checkInstalledToyDefense2Xmas());
        // The Xmas full version counts both as the second edition and as its Xmas release.
        install(EngineApp.msGoogleXmasFullVersion);
        assertTrue(EngineApp.checkInstalledToyDefense2());
        assertTrue(EngineApp.checkInstalledToyDefense2Xmas());
    }

    @Test
    public void textIsCopiedToTheClipboardOnlyWithTheGameRunning() {
        // With no game activity running the text is dropped and the clipboard stays empty.
        EngineApp.copyTextToClipboard("lost");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());

        // Once the activity is set up the copy lands as the primary clip's first item; the
        // activity is then torn down so it does not outlive the test.
        ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
        EngineApp.copyTextToClipboard("code 1234");
        assertEquals("code 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        controller.pause().stop().destroy();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager so the installed checks find it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A new launch: the process starts again with nothing cached in memory. */
    private static void relaunch() throws Exception {
        Field uuid = EngineApp.class.getDeclaredField("mUuid");
        uuid.setAccessible(true);
        // mUuid is static, so clearing it makes the next getDeviceId_2 work the id out again.
        uuid.set(null, null);
    }

    private static EngineApp setApp(EngineApp app) throws Exception {
        Field instance = EngineApp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Returns the instance being replaced so the caller can put it back.
        EngineApp old = (EngineApp) instance.get(null);
        instance.set(null, app);
        return old;
    }
}
