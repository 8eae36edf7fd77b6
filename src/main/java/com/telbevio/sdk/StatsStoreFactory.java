package com.telbevio.sdk;

import android.content.Context;

/**
 * Makes the SDK's store of stats and cached data.
 */
public final class StatsStoreFactory {

    private StatsStoreFactory() {
    }

    /**
     * Each call makes a new component; nothing is cached here.
     */
    public static SdkComponent create(Context context) {
        return new SdkComponent(context);
    }
}
