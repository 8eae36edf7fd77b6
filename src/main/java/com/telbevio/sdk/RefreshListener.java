package com.telbevio.sdk;

/**
 * Asked to refresh the SDK's state from the server.
 */
public interface RefreshListener {

    /**
     * Takes no arguments; the implementer decides what to reload.
     */
    void requestRefresh();
}
