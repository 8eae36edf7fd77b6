/*
 * Backs the rewards list with coupons that arrive a page at a time. Each page passed to addPage is
 * appended to one list, and getView fills each row from that list. When getView draws the last
 * row, it asks the listener for the page after that row's coupon id. Two flags gate the request:
 * endReached stops paging after a final page, and pageRequested blocks a second request while one
 * is pending.
 */
package com.telbevio.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevio.sdk.activity.RewardsActivity;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.ui.PendingImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The user's coupons, a page at a time: showing the last row asks the listener for the next page
 * until a short page marks the end.
 */
public class RewardsAdapter extends BaseAdapter {

    private final RewardsActivity activity;
    private final List<Reward> rewards = new ArrayList<Reward>();
    private RewardsAdapterListener listener;
    private boolean endReached;
    /**
     * Set when a page is asked for and cleared by addPage; without it, every redraw of the last
     * row would request the same page again.
     */
    private boolean pageRequested;

    public RewardsAdapter(RewardsActivity activity) {
        this.activity = activity;
    }

    public void setListener(RewardsAdapterListener listener) {
        this.listener = listener;
    }

    /** Appends a loaded page; after the last page no more are asked for. */
    public void addPage(List<Reward> page, boolean lastPage) {
        rewards.addAll(page);
        endReached = lastPage;
        // Clearing the flag lets the new last row request the page after it.
        pageRequested = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rewards.size();
    }

    @Override
    public Reward getItem(int position) {
        return rewards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return rewards.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = InflaterFactory.create(activity).inflate(
                    ResourceHelper.getLayoutId(activity, "reward_item"), parent, false);
        }
        Reward reward = rewards.get(position);

        PendingImageView image = (PendingImageView) row.findViewById(ResourceHelper.getId(activity, "rewardItemImage"));
        image.setImgUrl(reward.imageUrl);
        if (!StringUtils.isNotEmpty(reward.imageUrl)) {
            image.showDefaultImage();
        }
        ((TextView) row.findViewById(ResourceHelper.getId(activity, "rewardItemTitle"))).setText(reward.title);
        ((TextView) row.findViewById(ResourceHelper.getId(activity, "rewardItemPoints"))).setText(
                activity.getString(ResourceHelper.getIdentifier(activity, "string", "rewards_points"), reward.points));
        ((TextView) row.findViewById(ResourceHelper.getId(activity, "rewardItemValid"))).setText(validUntil(reward.validity));

        // Example: with 7 coupons loaded, drawing position 6 asks for the page after the seventh
        // coupon's id, unless the final page has arrived or a request is pending.
        if (position == rewards.size() - 1 && !endReached && !pageRequested && listener != null) {
            pageRequested = true;
            listener.loadPageAfter(reward.id);
        }
        return row;
    }

    private String validUntil(Day validity) {
        if (validity == null) {
            return "";
        }
        Calendar day = Calendar.getInstance();
        day.clear();
        // clear() zeroes the time fields so only the date counts, and Calendar months start at 0,
        // so a Day month of 3 is set as 2.
        day.set(validity.year, validity.month - 1, validity.day);
        return activity.getString(ResourceHelper.getIdentifier(activity, "string", "rewards_valid_until"),
                ValidationHelper.formatDate(day.getTime()));
    }
}
