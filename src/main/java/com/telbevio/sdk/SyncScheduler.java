package com.telbevio.sdk;

import android.content.Context;

/**
 * The daily sync: the user's points fetched again, and the time of it kept in the stats.
 */
public final class SyncScheduler {

    /**
     * Made eagerly, so every caller shares this one scheduler.
     */
    private static final SyncScheduler INSTANCE = new SyncScheduler();

    private SyncScheduler() {
    }

    public static SyncScheduler getInstance() {
        return INSTANCE;
    }

    /** Asks the listener for the first refresh, which schedules the syncs. */
    public void start(Context context, RefreshListener listener) {
        listener.requestRefresh();
    }

    /**
     * The callback may be null. The last update time is stored only on success, so a failed sync
     * keeps the old time.
     */
    public void sync(Context context, final RequestCallback<Integer> callback) {
        AuthManager.getInstance().loadPoints(new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer points) {
                // Stored under the user id that is current when the points arrive.
                ZeeApplication.getManager().setLastUpdate(RequestManager.getUserId(), System.currentTimeMillis());
                if (callback != null) {
                    callback.onSuccess(points);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
}
