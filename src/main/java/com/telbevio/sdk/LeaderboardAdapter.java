/*
 * Backs the leaderboard list with its own list of entries and builds each row from a recycled or
 * newly inflated layout, filling rank, avatar, nick and points. Views are looked up by resource
 * name through ResourceHelper, so the leaderboard_item layout must contain all four ids. Item ids
 * are plain positions, not user ids.
 */
package com.telbevio.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevio.sdk.activity.LeaderboardActivity;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.ui.PendingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The leaderboard rows: rank, avatar, nick and points of each user.
 */
public class LeaderboardAdapter extends BaseAdapter {

    private final LeaderboardActivity activity;
    private final List<LeaderboardEntry> entries = new ArrayList<LeaderboardEntry>();

    public LeaderboardAdapter(LeaderboardActivity activity) {
        this.activity = activity;
    }

    /** Replaces the rows with these. */
    public void setEntries(List<LeaderboardEntry> newEntries) {
        // Copying into the adapter's own list means later changes to the caller's list do not
        // alter the rows; notifyDataSetChanged makes the list redraw.
        entries.clear();
        entries.addAll(newEntries);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public LeaderboardEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses convertView when the list offers one; otherwise inflates without attaching, since
        // the list attaches rows itself.
        if (row == null) {
            row = InflaterFactory.create(activity).inflate(
                    ResourceHelper.getLayoutId(activity, "leaderboard_item"), parent, false);
        }
        LeaderboardEntry entry = entries.get(position);

        ((TextView) row.findViewById(ResourceHelper.getId(activity, "leaderboardItemRank"))).setText(
                String.valueOf(entry.rank));
        // The cast needs the leaderboardItemAvatar view in the layout to be a PendingImageView.
        PendingImageView avatar = (PendingImageView) row.findViewById(ResourceHelper.getId(activity, "leaderboardItemAvatar"));
        avatar.setImgUrl(entry.avatar);
        // LeaderboardEntry stores a missing avatar as null; when the isNotEmpty check fails, the
        // default image is shown.
        if (!StringUtils.isNotEmpty(entry.avatar)) {
            avatar.showDefaultImage();
        }
        ((TextView) row.findViewById(ResourceHelper.getId(activity, "leaderboardItemNick"))).setText(entry.nick);
        ((TextView) row.findViewById(ResourceHelper.getId(activity, "leaderboardItemPoints"))).setText(
                activity.getString(ResourceHelper.getIdentifier(activity, "string", "rewards_points"), entry.points));
        return row;
    }
}
