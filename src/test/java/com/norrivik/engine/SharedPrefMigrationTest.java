/*
 * Two save files are written and the server activity is run, which stores them in this app's
 * "database" preferences. serveAsXmas then registers the Xmas package with its own data directory
 * and copies those preferences there. The test changes the local saves, starts the client, checks
 * that its request targets the server inside the Xmas package, and hands it the server's own
 * result, expecting the original files back. A second test answers with RESULT_CANCELED and
 * expects the local saves untouched. A third test gives this package another signature and expects
 * both activities to kill the process.
 */
package com.norrivik.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Process;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

/**
 * Save migration between editions: this app's SharedPrefServerActivity serves its saves, and its
 * SharedPrefClientActivity takes them from the Xmas edition. The test plays the Xmas edition:
 * its package, its preferences (what its server, the same code, wrote) and its server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefMigrationTest {
    /**
     * Holds every byte value 0 to 255 in order, so a restored profile with any byte dropped,
     * reordered or altered fails assertArrayEquals; for example PROFILE[200] is (byte) 200, which
     * is -56.
     */
    private static final byte[] PROFILE = new byte[256];

    static {
        for (int i = 0; i < PROFILE.length; i++) {
            PROFILE[i] = (byte) i;
        }
    }

    private Application app;
    private ActivityController<EngineActivity> engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The engine activity is only created, not started, and is destroyed after each test.
        engine = Robolectric.buildActivity(EngineActivity.class).create();
        EngineApp.fileSave("profile.sav", PROFILE);
        // The second save sits in a subdirectory, so migration must keep relative paths such as
        // "levels/world1.sav".
        EngineApp.fileSave("levels/world1.sav", "stars=3;".getBytes());
    }

    @After
    public void tearDown() {
        engine.destroy();
    }

    /** Runs the server activity and hands what it wrote to the Xmas edition's preferences. */
    private ShadowActivity serveAsXmas() throws Exception {
        Activity server = Robolectric.buildActivity(SharedPrefServerActivity.class).create().get();
        // The server does its work inside onCreate and finishes there, so its result is already
        // set when it is returned.
        assertTrue(server.isFinishing());
        PackageInfo xmas = new PackageInfo();
        xmas.packageName = EngineApp.msGoogleXmasFullVersion;
        xmas.applicationInfo = new ApplicationInfo();
        xmas.applicationInfo.packageName = xmas.packageName;
        // The data directory is a sibling "xmas" directory next to this app's, which keeps the
        // Xmas preferences apart from this app's own "database" file.
        xmas.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), "xmas").getPath();
        // Registering the package is what lets createPackageContext resolve the Xmas package name.
        shadowOf(app.getPackageManager()).installPackage(xmas);
        SharedPreferences.Editor xmasPrefs = app.createPackageContext(xmas.packageName, 0)
                .getSharedPreferences("database", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, ?> e : app.getSharedPreferences("database", Context.MODE_PRIVATE).getAll().entrySet()) {
            // The cast assumes the server stores only strings; any other value type would throw
            // ClassCastException here.
            xmasPrefs.putString(e.getKey(), (String) e.getValue());
        }
        // commit writes synchronously, so the client sees the copied preferences at once.
        xmasPrefs.commit();
        return shadowOf(server);
    }

    /** Starts the client; returns its request to the Xmas server after checking where it goes. */
    private ShadowActivity.IntentForResult startClient(ActivityController<SharedPrefClientActivity> client) {
        client.create();
        // getNextStartedActivityForResult returns null if the client started nothing, and the
        // following line then fails with a NullPointerException.
        ShadowActivity.IntentForResult request = shadowOf(client.get()).getNextStartedActivityForResult();
        assertEquals(new ComponentName(EngineApp.msGoogleXmasFullVersion, SharedPrefServerActivity.class.getName()),
                request.intent.getComponent());
        return request;
    }

    @Test
    public void migrationThroughServerAndClientBringsBackTheSameFiles() throws Exception {
        // This is set before the server runs, so the server writes under the N target.
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N; // refuses world-readable files
        ShadowActivity server = serveAsXmas();
        String files = app.getSharedPreferences("database", Context.MODE_PRIVATE).getString("files", null);
        // Checks that the stored "files" value, once Base64-decoded, differs from the raw backup
        // bytes.
        assertFalse(Arrays.equals(DbBackup.backupFiles(DatabaseHelper.getHelper(app)), Base64.decode(files, Base64.DEFAULT)));
        // The local saves are changed after serving, with one file removed and one rewritten, so
        // passing requires both to be restored.
        EngineApp.fileDelete("profile.sav");
        EngineApp.fileSave("levels/world1.sav", "stars=0;".getBytes());

        ActivityController<SharedPrefClientActivity> client = Robolectric.buildActivity(SharedPrefClientActivity.class);
        ShadowActivity.IntentForResult request = startClient(client);
        // Delivers the server's recorded result code and intent to the client's onActivityResult,
        // as if the Xmas server had answered.
        shadowOf(client.get()).receiveResult(request.intent, server.getResultCode(), server.getResultIntent());

        // Only the two original names remain, in this order, and world1 holds its served content
        // again rather than "stars=0;".
        assertEquals(Arrays.asList("levels/world1.sav", "profile.sav"), EngineApp.getFileList());
        assertArrayEquals(PROFILE, EngineApp.getFile("profile.sav"));
        assertArrayEquals("stars=3;".getBytes(), EngineApp.getFile("levels/world1.sav"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SharedPrefClientActivity")) {
            assertFalse("a release build logs no restored data", item.msg.contains("stars=3;"));
        }
        assertTrue(client.get().isFinishing());
        assertEquals(server.getResultIntent().getAction(), shadowOf(client.get()).getResultIntent().getAction());
        // With matching signatures, neither activity killed the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        client.destroy();
    }

    @Test
    public void xmasServerNotAnsweringOkLeavesTheLocalSaves() throws Exception {
        serveAsXmas();
        EngineApp.fileDelete("profile.sav");

        ActivityController<SharedPrefClientActivity> client = Robolectric.buildActivity(SharedPrefClientActivity.class);
        ShadowActivity.IntentForResult request = startClient(client);
        // A cancelled reply carries no data intent.
        shadowOf(client.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        // Nothing is restored, so profile.sav stays deleted while the client still finishes.
        assertEquals(Arrays.asList("levels/world1.sav"), EngineApp.getFileList());
        assertTrue(client.get().isFinishing());
        client.destroy();
    }

    /** A build signed with another certificate is killed on both migration screens. */
    @Test
    public void otherCertificateIsKilled() {
        // Replaces this package's signatures with a single different certificate before either
        // migration activity is created.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("308201e53082014ea00302010202044c8f6e1d300d06092a864886f70d0101") };

        Robolectric.buildActivity(SharedPrefServerActivity.class).create().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clearing the record makes the next assertion depend on the client activity alone.
        ShadowProcess.clearKilledProcesses();
        Robolectric.buildActivity(SharedPrefClientActivity.class).create().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
