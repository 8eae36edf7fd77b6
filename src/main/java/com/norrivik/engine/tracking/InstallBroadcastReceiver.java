/*
 * Handles the install broadcast in two independent stages. First it reads the "referrer" extra,
 * builds a filtered copy without debugMode=1 and logs the action, the filtered string and the raw
 * string. It then sends a "referrer" event to the engine's report system. Second, it passes the
 * same context and intent to a Tracker.
 */
package com.norrivik.engine.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.EngineApp;
import com.norrivik.engine.Log;
import com.norrivik.engine.report.ReportSystem;
import com.mobileapptracker.Tracker;

import java.util.HashMap;
import java.util.Map;

public class InstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extras bundle or a missing referrer throws here, and the catch at the end
            // of this block absorbs it.
            String data = intent.getExtras().getString("referrer");
            StringBuilder result = new StringBuilder();
            String[] dataParts = data.split("&");
            // keep every key=value pair except debugMode=1
            for (String parameter : dataParts) {
                // A part counts only when splitting on "=" gives exactly two pieces. For
                // "a=1&b&c=2=3&debugMode=1" only "a=1" is kept: "b" gives one piece, "c=2=3" gives
                // three, and the last pair is the excluded one.
                String[] parameterData = parameter.split("=");
                if (parameterData.length == 2) {
                    if (!parameterData[0].equals("debugMode") || !parameterData[1].equals("1")) {
                        if (result.length() != 0) {
                            result.append("&");
                        }
                        result.append(parameter);
                    }
                }
            }
            String strAction = intent.getAction();

            Log.d("engine", "InstallBroadcastReceiver: " + strAction);

            String res = result.toString();

            Log.d("engine", "InstallBroadcastReceiver: " + res);

            Log.d("engine", "InstallBroadcastReceiver: " + data);

            ReportSystem report = EngineActivity.getInstance().getReportSystem();
            if (report != null) {
                Map<String, String> params = new HashMap<String, String>();
                // The event carries the raw referrer, not the filtered string in res, which is
                // only logged.
                params.put("referrer", data);
                // The version value is the app id and the app version joined by a colon.
                params.put("version", EngineApp.getAppId() + ":" + EngineApp.getAppVersion());
                report.logEventWithParameters("referrer", 0, params);
            }
        } catch (Exception e) {
            com.norrivik.engine.Error.processException(e);
        }

        // Because this is a separate try block, the Tracker still receives the broadcast when
        // reading or reporting the referrer has thrown.
        try {
            Tracker tracker = new Tracker();
            tracker.onReceive(context, intent);
        } catch (Exception e) {
           com.norrivik.engine.Error.processException(e);
        }

    }

}
