package com.norrivik.engine;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * The app's backup agent (android:backupAgent): the stored files and transactions go to the
 * backup as one entity, under the name the engine gives.
 */
public class BackupAgent extends android.app.backup.BackupAgent {

	/** The files blob in the form DbBackup.restoreFiles reads; the output may be null. */
	static byte[] backupFiles(BackupDataOutput data, DatabaseHelper dbh) {
		return DbBackup.backupFiles(dbh);
	}

	/** The transactions blob in the form DbBackup.restoreTransactions reads; the output may be null. */
	static byte[] backupTransactions(BackupDataOutput data, DatabaseHelper dbh) throws IOException {
		return DbBackup.backupTransactions(dbh);
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
			throws IOException {
		// Nothing is written when backupAll gives null, so the backup then holds no entity for
		// this app.
		byte[] buf = DbBackup.backupAll(DatabaseHelper.getHelper(this));
		if (buf == null)
			return;
		// The header's size must equal the number of bytes written after it, so both use
		// buf.length.
		data.writeEntityHeader(NativeEngineCallbacks.getGameBackupName(), buf.length);
		data.writeEntityData(buf, buf.length);
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
			throws IOException {
		String key = NativeEngineCallbacks.getGameBackupName();
		while (data.readNextHeader()) {
			if (key.equals(data.getKey())) {
				// The whole entity is read into one buffer of the size its header gave, then
				// restored in one call.
				byte[] buf = new byte[data.getDataSize()];
				data.readEntityData(buf, 0, buf.length);
				DbBackup.restoreAll(DatabaseHelper.getHelper(this), buf);
			} else {
				// Entities under any other key are skipped so that the next header can be read.
				data.skipEntityData();
			}
		}
	}
}
