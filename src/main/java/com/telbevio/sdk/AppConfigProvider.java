package com.telbevio.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The host app's settings for the SDK, from the meta-data of its manifest: the application id
 * (com.telbevio.sdk.applicationId), whether the home screen lists games instead of offers
 * (com.telbevio.sdk.gamesMode) and the extra menu items (com.telbevio.sdk.menuItems, comma
 * separated; "social" offers Facebook and Google sign-in).
 */
public final class AppConfigProvider {

    private static final AppConfigProvider INSTANCE = new AppConfigProvider();

    public boolean gamesMode;
    public String[] menuItems = new String[0];
    /** The settings last read. */
    AppConfig config;

    private AppConfigProvider() {
    }

    public static AppConfigProvider getInstance() {
        return INSTANCE;
    }

    public AppConfig getConfig(Context context) {
        Bundle meta = null;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (meta == null) {
            // Missing meta-data reads as empty: gamesMode false, no menu items and a null id.
            meta = Bundle.EMPTY;
        }
        // The id is read as an Object because a numeric meta-data value arrives as a number, not a
        // string.
        Object appId = meta.get("com.telbevio.sdk.applicationId");
        gamesMode = meta.getBoolean("com.telbevio.sdk.gamesMode");
        String items = meta.getString("com.telbevio.sdk.menuItems");
        // split keeps spaces, so "a, b" gives "a" and " b".
        menuItems = items != null ? items.split(",") : new String[0];
        // Each call rereads the manifest and replaces config, gamesMode and menuItems.
        config = new AppConfig(appId != null ? appId.toString() : null);
        return config;
    }
}
