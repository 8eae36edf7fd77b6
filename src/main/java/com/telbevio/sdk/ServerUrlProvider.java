package com.telbevio.sdk;

/**
 * The server's address: the setting telbevio.server. The SDK's own server is not known to this
 * tree, so without the setting it is looked for on this machine.
 */
public final class ServerUrlProvider {

    private ServerUrlProvider() {
    }

    /**
     * Read anew on every call; without the telbevio.server system property, a server on this
     * machine is used.
     */
    public static String getServerUrl() {
        return System.getProperty("telbevio.server", "http://localhost/");
    }
}
