/*
 * Opens the single offer screen for a tapped row, passing only the offer's id as the OFFER_ID
 * extra; the rest of the offer is not handed over.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telbevio.sdk.activity.FeaturedOffersActivity;
import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * Opens the tapped offer.
 */
public class OfferItemClickListener implements AdapterView.OnItemClickListener {

    private final FeaturedOffersActivity activity;

    public OfferItemClickListener(FeaturedOffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition reads from the list's adapter, which must hold Offer rows, as
        // OfferAdapter does.
        Offer offer = (Offer) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, SingleOfferActivity.class);
        intent.putExtra("OFFER_ID", offer.getId());
        activity.startActivity(intent);
    }
}
