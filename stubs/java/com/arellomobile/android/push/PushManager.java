/*
 * Stand-in for Pushwoosh's push manager (the Pushwoosh service is not available): startup needs
 * the manifest meta-data PW_APPID and PW_PROJECT_ID; registering gives this device a registration
 * id and delivers it to the app as Pushwoosh's registration broadcast
 * ("<package>.com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION", extra REGISTER_EVENT).
 */
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public class PushManager {
    private final Context context;
    private String appId;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushManager getInstance(Context context) {
        return new PushManager(context);
    }

    public void onStartup(Context context) throws Exception {
        Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
        if (meta == null || meta.get("PW_APPID") == null || meta.get("PW_PROJECT_ID") == null) {
            throw new IllegalStateException("PW_APPID and PW_PROJECT_ID meta-data are needed");
        }
        appId = String.valueOf(meta.get("PW_APPID"));
    }

    public void registerForPushNotifications() {
        if (appId == null) {
            throw new IllegalStateException("onStartup has not succeeded");
        }
        Intent registered = new Intent(context.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
        registered.putExtra("REGISTER_EVENT", UUID.randomUUID().toString());
        context.sendBroadcast(registered);
    }
}
