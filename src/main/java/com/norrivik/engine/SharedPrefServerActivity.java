/*
 * Serves the data that SharedPrefClientActivity requests. It backs up files and transactions
 * through BackupAgent, encrypts and Base64-encodes each, and stores them in this package's
 * "database" preferences. It then marks the result RESULT_OK and finishes. The signature check
 * runs after finish(), which only schedules the close.
 */
package com.norrivik.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Process;
import android.util.Base64;

public class SharedPrefServerActivity extends Activity {
	
	/**
	 * Kills this process if any signing certificate string lacks the fixed substring.
	 */
	private void checkSignature() 
	{
		String pas = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
		try {
			String pname = this.getPackageName();
			PackageManager pm =  this.getPackageManager();
			PackageInfo p = pm.getPackageInfo(pname, PackageManager.GET_SIGNATURES);
			Signature[] signures = p.signatures;
			for (Signature s : signures) {
				String ps = s.toCharsString();
				if (!ps.contains(pas)) {
					int pid = Process.myPid();
					Process.killProcess(pid);
					return;
				}
			}	
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		android.util.Log.d("SharedPrefServerActivity", "onCreate");
				
		super.onCreate(savedInstanceState);
		sharePref();
		// sharePref sets the result before this call, which the platform needs for the result to
		// reach the caller.
		finish();
		checkSignature();
	}
	
	public void sharePref() {

		try {
			// get database helper
			DatabaseHelper dbh = DatabaseHelper.getHelper(this);
			// Returns with no result set, so the caller gets the default RESULT_CANCELED.
			if (dbh == null)
				return; // error with database !!!
			// step 1: fill files
			byte[] buf = null;
			try {
				buf = BackupAgent.backupFiles(null, dbh);
			}
			catch(Exception ex) {
				android.util.Log.e("SharedPrefServerActivity", "BackupAgent.backupFiles");
				// Returning before commit means nothing is written, and the caller sees
				// RESULT_CANCELED.
				return;
			}
			
			String file_backup = Base64.encodeToString(Cipher.encryptWeak(buf), Base64.DEFAULT);			
			SharedPreferences prefs = getSharedPreferences("database", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Staged in the editor only; it becomes visible when commit runs.
			editor.putString("files", file_backup);
			
			// step 2: fill transactions
			buf = null;
			try {
				buf = BackupAgent.backupTransactions(null, dbh);
			}
			catch(Exception ex) {
				android.util.Log.e("SharedPrefServerActivity", "BackupAgent.backupTransactions");
				return;
			}			
			file_backup = Base64.encodeToString(Cipher.encryptWeak(buf), Base64.DEFAULT);
			editor.putString("transations", file_backup);
						
			// Writes both entries together, so a reader never sees files without transactions from
			// the same run.
			editor.commit();
		}
		catch (Exception ex) {
			Error.processException("SharedPrefServerActivity", ex);
			return;
		}
		
		android.util.Log.d("Srv", "send resulback");
	    Intent myintnt = new Intent("com.norrivik.engine.RESULT_ACTION");
	    setResult(RESULT_OK, myintnt);
	}
	
}
