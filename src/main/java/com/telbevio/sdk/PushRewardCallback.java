/*
 * Fills a flyer's header once the user's info loads. The name goes in as is. The points and the
 * redeem text come from format strings looked up by resource name. On failure the error is shown
 * as a long toast.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.sdk.ui.Flyer;

/**
 * Fills a push-reward flyer's header with the user's name and points, and has its redeem button
 * invite the user to take the offer.
 */
public class PushRewardCallback implements RequestCallback<UserInfo> {

    private final TextView userName;
    private final Context context;
    private final TextView userPoints;
    private final FlyerData flyerData;
    private final TextView redeemView;

    public PushRewardCallback(Flyer flyer, TextView userName, Context context, TextView userPoints,
            FlyerData flyerData, TextView redeemView) {
        this.userName = userName;
        this.context = context;
        this.userPoints = userPoints;
        this.flyerData = flyerData;
        this.redeemView = redeemView;
    }

    @Override
    public void onSuccess(UserInfo info) {
        // Both identifiers are resolved by name at run time, so the app's resources must define
        // flyer_points, formatted with the points, and flyer_take_offer, formatted with the
        // flyer's title.
        final int points = ResourceHelper.getIdentifier(context, "string", "flyer_points");
        final int takeOffer = ResourceHelper.getIdentifier(context, "string", "flyer_take_offer");
        userName.setText(info.name);
        userPoints.setText(context.getString(points, info.points));
        redeemView.setText(context.getString(takeOffer, flyerData.getTitle()));
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }
}
