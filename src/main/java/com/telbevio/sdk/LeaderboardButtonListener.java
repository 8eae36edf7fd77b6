/*
 * Starts the leaderboard screen when the top menu's button is tapped, using the menu view's
 * context both to start it and to build the intent.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.LeaderboardActivity;
import com.telbevio.sdk.ui.TopMenu;

/**
 * Opens the leaderboard from the logged-in top menu.
 */
public class LeaderboardButtonListener implements View.OnClickListener {

    private final TopMenu menu;

    public LeaderboardButtonListener(TopMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        Context context = menu.getContext();
        context.startActivity(new Intent(context, LeaderboardActivity.class));
    }
}
