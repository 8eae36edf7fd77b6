/*
 * Receives an offer link and opens it with an ACTION_VIEW intent started from the single offer
 * screen, so whichever app can view that URI handles it.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.net.Uri;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * Opens the offer's link the user tapped.
 */
public class LinkClickCallback implements ResultCallback<String> {

    private final SingleOfferActivity activity;

    public LinkClickCallback(SingleOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
