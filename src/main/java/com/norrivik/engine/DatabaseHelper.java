/*
 * Stores the game's save files and the payment transactions in one SQLite database, behind one
 * helper per application context that getHelper hands out. Files sit in a table keyed by name, so
 * saving a name again replaces its row. Each file write or delete also calls
 * BackupManager.dataChanged, so Android schedules a new backup pass. Transactions are kept as
 * serialized blobs in an autoincrement table. When they are read back, each one gets its row id in
 * internalId, and saveTransaction uses that id to update the same row later. Every query closes
 * its cursor in a finally block.
 */
package com.norrivik.engine;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrivik.payment.PaymentTransaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: the game's save files, by name, and the payment transactions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "engine.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FILES = "files";
    private static final String TABLE_TRANSACTIONS = "transactions";

    /**
     * Shared by every caller; it is replaced only when a caller brings a different application
     * context.
     */
    private static DatabaseHelper sHelper;
    private final Context mContext;

    /** Visits the stored files one by one. */
    public interface IDbFileProcessor {
        void process(String name, byte[] content) throws IOException;
    }

    /** Picks the stored objects a query returns. */
    public interface IObjectFilter {
        boolean filter(Object o);
    }

    /**
     * The one helper of the application; a null context gives the one already made, or null.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        // Compared by identity against the application context, so calls from an activity, a
        // service or the backup agent of the same app all reuse one helper.
        if (context != null && (sHelper == null || sHelper.mContext != context.getApplicationContext())) {
            sHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return sHelper;
    }

    /**
     * The application context is kept so that every write can build a BackupManager for it.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The name is the primary key, which is what lets CONFLICT_REPLACE in saveFile overwrite
        // an existing save.
        db.execSQL("CREATE TABLE " + TABLE_FILES + " (name TEXT PRIMARY KEY, data BLOB)");
        // With AUTOINCREMENT, SQLite never gives a deleted row's id to a new row, so a stale
        // internalId cannot end up pointing at another transaction.
        db.execSQL("CREATE TABLE " + TABLE_TRANSACTIONS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
    }

    /**
     * SQLite only calls this when DATABASE_VERSION is higher than the version stored in an
     * existing database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveFile(String name, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("data", data);
        // Saving "slot1" twice leaves a single row holding the second data.
        getWritableDatabase().insertWithOnConflict(TABLE_FILES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Asks Android to run the app's backup agent later; it does not copy anything by itself.
        new BackupManager(mContext).dataChanged();
    }

    /** The file's content, or null when there is no such file. */
    public byte[] getFile(String name) {
        Cursor c = getReadableDatabase().query(TABLE_FILES, new String[] { "data" }, "name = ?",
                new String[] { name }, null, null, null);
        try {
            // An empty result makes moveToFirst false, so a missing name gives null.
            return c.moveToFirst() ? c.getBlob(0) : null;
        } finally {
            c.close();
        }
    }

    public void fileDelete(String name) {
        getWritableDatabase().delete(TABLE_FILES, "name = ?", new String[] { name });
        new BackupManager(mContext).dataChanged();
    }

    public boolean isExists(String name) {
        Cursor c = getReadableDatabase().query(TABLE_FILES, new String[] { "name" }, "name = ?",
                new String[] { name }, null, null, null);
        try {
            // The name column alone is enough here; a matching row means the file exists.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** The names of the stored files, in name order when sorted. */
    public List<String> getFilesList(boolean sorted) {
        List<String> names = new ArrayList<String>();
        Cursor c = getReadableDatabase().query(TABLE_FILES, new String[] { "name" }, null, null, null, null,
                sorted ? "name" : null);
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return names;
    }

    /** Hands every stored file to the processor; a failing processor stops the walk. */
    public void forEachFile(IDbFileProcessor processor) {
        Cursor c = getReadableDatabase().query(TABLE_FILES, new String[] { "name", "data" }, null, null, null,
                null, null);
        try {
            while (c.moveToNext()) {
                // An IOException from the processor leaves the loop and skips the remaining rows;
                // any other exception propagates, but the cursor is still closed.
                processor.process(c.getString(0), c.getBlob(1));
            }
        } catch (IOException e) {
            Error.processException(e);
        } finally {
            c.close();
        }
    }

    public void deleteAllFiles() {
        getWritableDatabase().delete(TABLE_FILES, null, null);
        new BackupManager(mContext).dataChanged();
    }

    /** Stores the transaction: a new row when internalId is -1 (its id goes into t), else that row. */
    public long saveTransaction(long internalId, PaymentTransaction t) {
        ContentValues values = new ContentValues();
        values.put("data", t.serialize());
        // -1 marks a transaction that has never been stored. insert also returns -1 when it fails,
        // so the next save of that transaction tries an insert again.
        if (internalId == -1) {
            t.internalId = getWritableDatabase().insert(TABLE_TRANSACTIONS, null, values);
            return t.internalId;
        }
        // If no row has this id, nothing is written, but the id is still returned.
        getWritableDatabase().update(TABLE_TRANSACTIONS, values, "id = ?", new String[] { String.valueOf(internalId) });
        return internalId;
    }

    public long saveTransaction(PaymentTransaction t) {
        // Updates or inserts depending on the id the transaction already carries.
        return saveTransaction(t.internalId, t);
    }

    public void deleteTransaction(long internalId) {
        getWritableDatabase().delete(TABLE_TRANSACTIONS, "id = ?", new String[] { String.valueOf(internalId) });
    }

    public List<PaymentTransaction> getTransactions() {
        return getTransactions(null);
    }

    /** The stored transactions the filter accepts (all for a null filter), each with its row id. */
    public List<PaymentTransaction> getTransactions(IObjectFilter filter) {
        List<PaymentTransaction> list = new ArrayList<PaymentTransaction>();
        Cursor c = getReadableDatabase().query(TABLE_TRANSACTIONS, new String[] { "id", "data" }, null, null, null,
                null, "id");
        try {
            while (c.moveToNext()) {
                PaymentTransaction t = PaymentTransaction.deserialize(c.getBlob(1));
                // Blobs that fail to deserialize are skipped without comment.
                if (t != null) {
                    // The id is set before the filter runs, so both the filter and any later
                    // saveTransaction see the real row.
                    t.internalId = c.getLong(0);
                    if (filter == null || filter.filter(t)) {
                        list.add(t);
                    }
                }
            }
        } finally {
            c.close();
        }
        return list;
    }
}
