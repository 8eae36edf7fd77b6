/*
 * Runs the game's backup agent under Robolectric: setUp writes two saves, backup() collects what
 * onBackup writes into a shadow output, and restore() feeds entities back through onRestore. The
 * tests change or delete saves between the two calls to show that a restore puts back the
 * backed-up files, and that a restore with nothing usable leaves the current files alone.
 */
package com.norrivik.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

import java.util.Arrays;
import java.util.List;

/** Android's backup of the saves through the app's BackupAgent, the device's part played here. */
@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {
    /**
     * Holds every byte value 0 to 255 once, so a round trip that altered any value would fail the
     * array comparison.
     */
    private static final byte[] PROFILE = new byte[256];

    static {
        for (int i = 0; i < PROFILE.length; i++) {
            PROFILE[i] = (byte) i;
        }
    }

    private BackupAgent agent;

    @Before
    public void setUp() {
        EngineApp.fileSave("profile.sav", PROFILE);
        EngineApp.fileSave("levels/world1.sav", "stars=3;".getBytes());
        // Created after both saves are written, so they exist when a test first backs up.
        agent = Robolectric.setupBackupAgent(BackupAgent.class);
    }

    private List<BackupDataEntity> backup() throws Exception {
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        // Called with no old or new state file; the entities are read back from the Robolectric
        // shadow of the output.
        agent.onBackup(null, out, null);
        return ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities();
    }

    private void restore(BackupDataEntity... entities) throws Exception {
        BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity entity : entities) {
            in.addEntity(entity);
        }
        BackupDataInput data = in.build();
        agent.onRestore(data, 1, null);
    }

    @Test
    public void backupRestoredThroughTheAgentBringsBackTheSameFiles() throws Exception {
        // Each of the two setUp saves is expected to notify the backup manager once.
        assertEquals(2, shadowOf(new BackupManager(agent)).getDataChangedCount());
        List<BackupDataEntity> entities = backup();
        // All saves travel in a single entity under the game's backup name.
        assertEquals(1, entities.size());
        assertEquals(NativeEngineCallbacks.getGameBackupName(), entities.get(0).key());

        EngineApp.fileDelete("profile.sav");
        // Before the restore the files differ from the backup in both ways: one save gone, one
        // overwritten.
        EngineApp.fileSave("levels/world1.sav", "stars=0;".getBytes());
        restore(entities.get(0));

        // Both files come back with their backed-up bytes, stars=3 replacing the newer stars=0.
        assertEquals(Arrays.asList("levels/world1.sav", "profile.sav"), EngineApp.getFileList());
        assertArrayEquals(PROFILE, EngineApp.getFile("profile.sav"));
        assertArrayEquals("stars=3;".getBytes(), EngineApp.getFile("levels/world1.sav"));
    }

    /** Nothing to restore: an entity under another name, or a backup taken with no saves. */
    @Test
    public void restoreWithoutSavesLeavesTheCurrentOnes() throws Exception {
        // A blob of both saves taken while they still exist, so the entity under another key would
        // bring them back if it were used.
        byte[] saves = DbBackup.backupAll(DatabaseHelper.getHelper(agent));
        EngineApp.fileDelete("levels/world1.sav");
        EngineApp.fileDelete("profile.sav");
        // A backup taken after every save has been deleted.
        BackupDataEntity empty = backup().get(0);
        EngineApp.fileSave("profile.sav", PROFILE);

        restore(BackupDataEntity.create("other", saves));
        restore(empty);

        // Neither restore touched the profile save written after the empty backup.
        assertEquals(Arrays.asList("profile.sav"), EngineApp.getFileList());
        assertArrayEquals(PROFILE, EngineApp.getFile("profile.sav"));
    }
}
