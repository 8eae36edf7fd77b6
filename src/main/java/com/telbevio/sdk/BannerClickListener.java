/*
 * Handles a tap on a home gallery row. It looks up the banner at that position through the
 * fragment's adapter and starts one of two screens, passing the banner's id as an extra.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.telbevio.sdk.activity.SingleGameActivity;
import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.fragment.ZeeGalleryFragment;

/**
 * Opens what a tapped banner leads to: its offer, else its game.
 */
public class BannerClickListener implements AdapterView.OnItemClickListener {

    private final ZeeGalleryFragment fragment;
    private final FragmentActivity activity;

    public BannerClickListener(ZeeGalleryFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Banner banner = ZeeGalleryFragment.getAdapter(fragment).getItem(position);
        // An offer wins over a game, so a banner with both opens only the offer. With neither
        // (both -1) the tap does nothing.
        if (banner.offerId != -1) {
            Intent intent = new Intent(activity, SingleOfferActivity.class);
            intent.putExtra("OFFER_ID", banner.offerId);
            activity.startActivity(intent);
        } else if (banner.gameId != -1) {
            Intent intent = new Intent(activity, SingleGameActivity.class);
            // The extra keys differ in case ("OFFER_ID" and "game_id"), and each must match the
            // key the opened screen reads.
            intent.putExtra("game_id", banner.gameId);
            activity.startActivity(intent);
        }
    }
}
