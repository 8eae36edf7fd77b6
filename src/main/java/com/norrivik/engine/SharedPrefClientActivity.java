/*
 * Asks SharedPrefServerActivity in the package named by EngineApp.msGoogleXmasFullVersion to
 * publish its data, and waits for its result. It then reads that package's "database" shared
 * preferences and restores the stored files and transactions into the local DatabaseHelper. The
 * request is sent from onCreate. The restore happens in onActivityResult, which then finishes the
 * activity. A static instance points at the live activity from onCreate until onDestroy.
 */
package com.norrivik.engine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Process;
import android.util.Base64;

public class SharedPrefClientActivity extends Activity {
	private static SharedPrefClientActivity instance; // singleton
	public static final int msSharedPrefRequestCode = 1;
	
	public static SharedPrefClientActivity getInstance() {
	    return instance;
	}
	
	/**
	 * Ends the app's own process if any of its signing certificates, as a char string, lacks the
	 * fixed hex substring. Errors are only printed.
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
		
	public void getSharedProperty() {
		Intent t_intent = new Intent();
		// The target is another package, so its SharedPrefServerActivity must be exported for this
		// start to succeed.
		t_intent.setComponent(new ComponentName(EngineApp.msGoogleXmasFullVersion, "com.norrivik.engine.SharedPrefServerActivity"));
    	startActivityForResult(t_intent, msSharedPrefRequestCode);		
	}

		
	@Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		
		EngineActivity ea_inst = EngineActivity.getInstance();
		// Both early exits finish without calling setResult, unlike the normal path at the end.
		if (ea_inst == null) {
			finish();
			return;
		}
		
		DatabaseHelper dbh = DatabaseHelper.getHelper(ea_inst);		
		if (dbh == null) {
			finish();
			return; // error with database !!!
		}
					
		// The keys "files" and "transations" must match those written by
		// SharedPrefServerActivity.sharePref.
		if (pRequestCode == msSharedPrefRequestCode && pResultCode == RESULT_OK) { 
			try {						
					// Reads the other package's preferences through a context built for that
					// package.
					Context appctx = createPackageContext(EngineApp.msGoogleXmasFullVersion, 0);						
					SharedPreferences prefs = appctx.getSharedPreferences("database", 
                                                                          MODE_PRIVATE);  
				    // process files
					String enc_database = prefs.getString("files", null);
					byte[] buf = null;
					// If Base64 decoding throws, buf stays null and the files restore is skipped.
					// The transactions step below still runs.
					try {
						buf = Base64.decode(enc_database, Base64.DEFAULT);
						buf = Cipher.decryptWeak(buf);
					}
					catch(Exception ex) {								
						Error.processException("SharedPrefClientActivity", ex);
					}
					if (buf != null) {
						String database_str = new String(buf);
						Log.d("SharedPrefClientActivity", database_str);
						DbBackup.restoreFiles(dbh, buf);
					}
					
					// process transactions
					String transactions_str = prefs.getString("transations", null);
					// Reset so that bytes left from the files step are never fed to the
					// transactions restore.
					buf = null;
					try {
						buf = Base64.decode(transactions_str, Base64.DEFAULT);
						buf = Cipher.decryptWeak(buf);
					}
					catch(Exception ex) {								
						Error.processException("SharedPrefClientActivity", ex);
					}
					if (buf != null) {
						String transations_str = new String(buf);
						Log.d("SharedPrefClientActivity", transations_str);
						try {
							DbBackup.restoreTransactions(dbh, buf);
						}
						catch(Exception ex) {								
							Error.processException("SharedPrefClientActivity", ex);
						}														
					}
				}
				catch (Exception ex) {
					Error.processException("SharedPrefClientActivity", ex);							
				}
		} // if (pResultCode == RESULT_OK)
		android.util.Log.d("SharedPrefClientActivity", "onActivityResult");
		// Reached after any outcome of the restore, including failures that were caught, so the
		// caller always sees RESULT_OK here.
		Intent myintnt = new Intent("com.norrivik.engine.RESULT_ACTION");				
	    this.setResult(RESULT_OK, myintnt);
	    finish();
	}
    
	@Override
    public void onCreate(Bundle pSavedInstanceState) {
		android.util.Log.d("SharedPrefClientActivity", "onCreate");
		
		instance = this;
        super.onCreate(pSavedInstanceState);
        
        // request shared data from the server activity
        getSharedProperty();
        // Runs after the request has already been started.
        checkSignature();
	}

	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		super.onDestroy();
	}                    	
}
