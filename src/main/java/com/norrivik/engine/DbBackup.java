package com.norrivik.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Packs the stored files and the transaction log into one blob, each section written as a 4-byte
 * length followed by its bytes, so restoreAll can split them again.
 */
public class DbBackup {
	protected final static boolean SAVE_FILES_ON_DISK = false;

    /**
     * Returns null if writing fails; the files section always comes first and the transactions
     * second, and restoreAll reads them in that order.
     */
    static byte[] backupAll(DatabaseHelper dbh) {
        byte[] res = null;
        ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bufStream);
        try {
            byte[] buf = backupFiles(dbh);
            storeBytes(out, buf);

            buf = backupTransactions(dbh);
            storeBytes(out, buf);

            res = bufStream.toByteArray();
        } catch (IOException e) {
            Error.processException(e);
        } finally {
            try {
                out.close();
                bufStream.close();
            } catch (Exception ignored) {}
        }
        return res;
    }

    private static void storeBytes(DataOutputStream out, byte[] buf) throws IOException {
        // The length is always written, even for an empty section, so with two empty sections the
        // blob is 8 bytes of zeros.
        out.writeInt(buf.length);
        if(buf.length > 0) {
            out.write(buf);
        }
    }

    static byte[] backupFiles(DatabaseHelper dbh) {
        /*
        Stores files in one byte array, one record per file:
            UTF      - file name
            int      - file size
            byte[]   - file body
         */
        ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
        final DataOutputStream outWriter = new DataOutputStream(bufStream);
        //get all files from DatabaseHelper
        dbh.forEachFile(new DatabaseHelper.IDbFileProcessor() {
            @Override
            public void process(String fileName, byte[] content) throws IOException {
                outWriter.writeUTF(fileName);
                outWriter.writeInt(content.length);
                outWriter.write(content);
                android.util.Log.d("engine", "Backup-store(" + fileName + ")");
            }
        });
        // The byte count of a record is 2 + UTF length + 4 + body length; writeUTF limits a name
        // to 65535 encoded bytes.
        return bufStream.toByteArray();
    }

    static byte[] backupTransactions(DatabaseHelper dbh) throws IOException {
        ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
        DataOutputStream outWriter = new DataOutputStream(bufStream);
        // no transactions are stored, the buffer stays empty

        return bufStream.toByteArray();
    }

    //////////////////////////////////////
    //restore

    public static boolean restoreAll(DatabaseHelper dbh, byte[] data){
        boolean restored = false;
        // Two empty sections still take 8 bytes, so anything shorter than 9 carries no content and
        // leaves the database untouched.
        if(data.length < 9){
            //too small, no data to restore
            return false;
        }
        try {
            ByteArrayInputStream baStream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(baStream);
            //read files size to restore
            int sz = in.readInt();
            //read all files into memory and restore them
            byte[] buf = new byte[sz];
            // A single read is relied on to fill the whole section; with an in-memory stream it
            // returns all bytes that remain up to sz.
            in.read(buf);
            // From here on the existing files are wiped before the new ones are saved, so a
            // damaged files section can leave the database partly restored.
            restoreFiles(dbh, buf);
            //read db transactions and restore them
            buf = new byte[in.readInt()];
            in.read(buf);
            restoreTransactions(dbh, buf);
            restored = true;
        } catch (Exception e) {
			Error.processException(e);
        }
        return restored;
    }

	/**
	 * Records are read until readUTF or readInt hits the end of the stream; there is no record
	 * count, so the end of data is the only stop signal.
	 */
	static void restoreFiles(DatabaseHelper dbh, DataInputStream in) {
        //just purge data in database
        dbh.deleteAllFiles();
        // read and process elements from the buffer
        String fileName;
        int fileSize;
        try {
            while (true) {
                //try read from stream
                fileName = in.readUTF();
                fileSize = in.readInt();
                // fileSize comes straight from the data; a negative value throws
                // NegativeArraySizeException, which this catch does not cover.
                byte[] buf = new byte[fileSize];
                in.read(buf);
				android.util.Log.d("engine", String.format("Backup-restore('%s', %d)", fileName, fileSize));
                dbh.saveFile(fileName, buf);
            }
        } catch (IOException e) {
            //fine if stream sudden stop... just stop restore
        }
        //done
    }

    static void restoreFiles(DatabaseHelper dbh, byte[] dataBuf) {
        ByteArrayInputStream baStream = new ByteArrayInputStream(dataBuf);
        DataInputStream in = new DataInputStream(baStream);
        restoreFiles(dbh, in);
    }

    static void restoreTransactions(DatabaseHelper dbh, DataInputStream in) {
        //for now nothing to do
        try {
            while (true) {
                //read transaction size
                int trSize = in.readInt();
                byte[] buf = new byte[trSize];
                in.read(buf);
            }
        } catch (IOException e) {
            //fine if stream just has ended
        }
    }

    static void restoreTransactions(DatabaseHelper dbh, byte[] dataBuf) {
        ByteArrayInputStream baStream = new ByteArrayInputStream(dataBuf);
        DataInputStream in = new DataInputStream(baStream);
        restoreTransactions(dbh, in);
    }
}
