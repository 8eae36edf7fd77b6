/*
 * Handles a tap on a reminder notification. It stores the reminder id on the app, clears the
 * notification, starts EngineActivity and closes itself. If no app instance exists it just
 * finishes. In both cases it then runs checkSignature, which ends the process unless every signing
 * certificate contains a fixed hex fragment.
 */
package com.norrivik.reminder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.EngineApp;

public class ProxyActivity extends Activity {

    private void checkSignature() {
        // Each signature's hex text from toCharsString must contain this substring.
        String key = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            for (Signature sign : signs) {
                String str = sign.toCharsString();
                if (!str.contains(key)) {
                    // This ends the whole process, not just this activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }
        } catch (Throwable t) {
            // If the package info cannot be read, the error is only printed and the app keeps
            // running.
            t.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Log.v("ProxyActivity", "onCreate" + intent + intent.getExtras());
        EngineApp app = EngineApp.getApp();
        if (app == null) {
            Log.e("ProxyActivity", "EngineApp.getApp() == null");
            this.finish();
        } else {
            Bundle ext = intent.getExtras();
            if (ext != null) {
                NotificationManager nm_inst = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                String id = ext.getString(AlarmReceiver.ALARM_ID);
                Log.d("ProxyActivity.onCreate", "Intent from notification. Id = '" + id + "'");
                app.setReminderId(id);
                // This is the same id AlarmReceiver posted under, so the shown reminder is
                // cleared.
                nm_inst.cancel(AlarmReceiver.NOTIFICATION_ID);
            }
            Intent engine_intent = new Intent(this, EngineActivity.class);
            startActivity(engine_intent);
            finish();
        }
        // finish() does not stop onCreate, so the check still runs after EngineActivity has been
        // started.
        checkSignature();
    }

}
