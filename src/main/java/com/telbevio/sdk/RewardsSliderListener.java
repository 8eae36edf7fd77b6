/*
 * Fills the featured-rewards fragment's slider once its offers load, and both outcomes hide the
 * progress bar. On failure the error is shown in a long toast. On success the slider is emptied
 * and one card per offer is inflated into it in list order. Each card shows the offer's image and
 * its title in the fragment's title color, and a click opens that offer's screen with its id as
 * the "OFFER_ID" extra.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.sdk.activity.SingleOfferActivity;
import com.telbevio.sdk.fragment.FeaturedRewardsFragment;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.ui.PendingImageView;

import java.util.List;

/**
 * Fills the featured rewards slider with a card per offer; a card opens that offer.
 */
public class RewardsSliderListener implements RequestCallback<List<Offer>> {

    private final FeaturedRewardsFragment fragment;
    private final FragmentActivity activity;

    public RewardsSliderListener(FeaturedRewardsFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<Offer> offers) {
        FeaturedRewardsFragment.getProgressBar(fragment).setVisibility(View.GONE);
        LinearLayout slider = FeaturedRewardsFragment.getSliderLayout(fragment);
        // Clearing first means a later successful load replaces the cards instead of adding to
        // them.
        slider.removeAllViews();
        LayoutInflater inflater = InflaterFactory.create(activity);
        // The color is read once and applied to every card.
        int titleColor = FeaturedRewardsFragment.getOfferTitleColor(fragment);
        for (final Offer offer : offers) {
            // Inflated against the slider without attaching, so the card takes the slider's layout
            // params and is added explicitly at the end of the loop.
            View card = inflater.inflate(ResourceHelper.getLayoutId(activity, "featured_reward_item"), slider, false);
            ((PendingImageView) card.findViewById(ResourceHelper.getId(activity, "featuredRewardImage")))
                    .setImgUrl(offer.getImage());
            TextView title = (TextView) card.findViewById(ResourceHelper.getId(activity, "featuredRewardTitle"));
            title.setText(offer.getTitle());
            title.setTextColor(titleColor);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, SingleOfferActivity.class);
                    intent.putExtra("OFFER_ID", offer.getId());
                    activity.startActivity(intent);
                }
            });
            slider.addView(card);
        }
    }

    @Override
    public void onFailure(String error) {
        FeaturedRewardsFragment.getProgressBar(fragment).setVisibility(View.GONE);
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
