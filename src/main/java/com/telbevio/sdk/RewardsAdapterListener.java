package com.telbevio.sdk;

import com.telbevio.sdk.activity.RewardsActivity;

/**
 * Loads the coupons page that the rewards list asks for.
 */
public class RewardsAdapterListener {

    private final RewardsActivity activity;

    public RewardsAdapterListener(RewardsActivity activity) {
        this.activity = activity;
    }

    /** Requests the page of coupons after the one with that id. */
    public void loadPageAfter(int lastId) {
        // Delegates to the activity, which builds and sends the request.
        RewardsActivity.loadRewards(activity, lastId);
    }
}
