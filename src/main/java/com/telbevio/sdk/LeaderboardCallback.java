/*
 * Receives the leaderboard request's outcome for the leaderboard screen: in both cases the
 * screen's progress dialog is dismissed first; success replaces the adapter's rows, failure shows
 * the error as a long toast.
 */
package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.LeaderboardActivity;

import java.util.List;

/**
 * Shows the loaded leaderboard in its list.
 */
public class LeaderboardCallback implements RequestCallback<List<LeaderboardEntry>> {

    private final LeaderboardActivity activity;

    public LeaderboardCallback(LeaderboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(List<LeaderboardEntry> result) {
        LeaderboardActivity.getProgressDialog(activity).dismiss();
        // setEntries copies the entries and redraws the list.
        LeaderboardActivity.getAdapter(activity).setEntries(result);
    }

    @Override
    public void onFailure(String error) {
        LeaderboardActivity.getProgressDialog(activity).dismiss();
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
