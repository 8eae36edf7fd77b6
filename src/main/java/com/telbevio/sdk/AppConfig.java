package com.telbevio.sdk;

/**
 * The host app's id at the server.
 */
public final class AppConfig {

    private final String appId;

    AppConfig(String appId) {
        // The id is null when the manifest has no application id.
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
