/*
 * Opens the single-coupon screen for a clicked row of the rewards list by reading that row's
 * coupon from the activity's adapter and passing its id as the "cupon_id" extra.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telbevio.sdk.activity.RewardsActivity;
import com.telbevio.sdk.activity.SingleRewardActivity;

/**
 * Opens the coupon of the clicked row.
 */
public class RewardClickListener implements AdapterView.OnItemClickListener {

    private final RewardsActivity activity;

    public RewardClickListener(RewardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The coupon id is taken from the adapter item at this position; the id argument is not
        // used.
        Reward reward = RewardsActivity.getAdapter(activity).getItem(position);
        Intent intent = new Intent(activity, SingleRewardActivity.class);
        intent.putExtra("cupon_id", reward.id);
        activity.startActivity(intent);
    }
}
