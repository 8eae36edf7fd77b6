/*
 * Handles the popular offers result for the home screen. On success it hides the progress bar,
 * drops the rows from any earlier load and adds one inflated row per offer, in list order, with
 * image, title and points; each row opens SingleOfferActivity for its offer. On failure it hides
 * the progress bar and shows the error as a long toast.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.sdk.activity.EntryActivity;
import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.ui.PendingImageView;

import java.util.List;

/**
 * Fills the home screen's popular offers list with a row per offer; a row opens that offer.
 */
public class FeaturedCallback implements RequestCallback<List<Offer>> {

    private final EntryActivity activity;
    private final ProgressBar progressBar;

    public FeaturedCallback(EntryActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess(List<Offer> offers) {
        progressBar.setVisibility(View.GONE);
        LinearLayout container = (LinearLayout) activity.findViewById(ResourceHelper.getId(activity, "mainPopularOffers"));
        // The rows follow the list's heading and progress bar; the old ones go on a reload.
        int firstRow = container.indexOfChild(progressBar) + 1;
        // Example: heading at 0, progress bar at 1 and three old rows give firstRow 2, and the
        // three rows are removed. With no old rows the count is 0 and nothing goes.
        container.removeViews(firstRow, container.getChildCount() - firstRow);
        LayoutInflater inflater = InflaterFactory.create(activity);
        for (final Offer offer : offers) {
            // Passing the container with attachToRoot false gives the row the container's layout
            // params without adding it yet; addView below adds it.
            View row = inflater.inflate(ResourceHelper.getLayoutId(activity, "offer_item"), container, false);
            ((PendingImageView) row.findViewById(ResourceHelper.getId(activity, "offerItemImage")))
                    .setImgUrl(offer.getImage());
            ((TextView) row.findViewById(ResourceHelper.getId(activity, "offerItemTitle"))).setText(offer.getTitle());
            ((TextView) row.findViewById(ResourceHelper.getId(activity, "offerItemPoints"))).setText(
                    activity.getString(ResourceHelper.getIdentifier(activity, "string", "home_points"), offer.getPoints()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, SingleOfferActivity.class);
                    // The offer id travels as the OFFER_ID extra; offer is final so the click
                    // listener can capture it.
                    intent.putExtra("OFFER_ID", offer.getId());
                    activity.startActivity(intent);
                }
            });
            container.addView(row);
        }
    }

    @Override
    public void onFailure(String error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
