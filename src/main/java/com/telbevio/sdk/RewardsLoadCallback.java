package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.RewardsActivity;

import java.util.List;

/**
 * Adds a loaded page of coupons to the rewards list; a page shorter than the page size is the last.
 */
public class RewardsLoadCallback implements RequestCallback<List<Reward>> {

    /**
     * A full page of 7 means more may follow. A list of exactly 7 coupons therefore costs one
     * extra request that returns an empty page.
     */
    private static final int PAGE_SIZE = 7;

    private final RewardsActivity activity;

    public RewardsLoadCallback(RewardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<Reward> result) {
        RewardsActivity.getLoadingDialog(activity).dismiss();
        // Fewer than 7 rows, including 0, marks the last page.
        RewardsActivity.getAdapter(activity).addPage(result, result.size() < PAGE_SIZE);
    }

    @Override
    public void onFailure(String error) {
        RewardsActivity.getLoadingDialog(activity).dismiss();
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
