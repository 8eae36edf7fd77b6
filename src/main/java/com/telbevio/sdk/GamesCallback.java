/*
 * Handles the games result for the home screen's games list. On success it hides the progress bar,
 * removes rows left by an earlier load and adds one row per game, in list order, with image and
 * title; a row's click opens SingleGameActivity for its game. On failure it hides the progress bar
 * and shows the error as a long toast.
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
import com.telbevio.sdk.activity.SingleGameActivity;
import com.telbevio.sdk.locale.InflaterFactory;
import com.telbevio.sdk.ui.PendingImageView;

import java.util.List;

/**
 * Fills the home screen's games list with a row per game; a row opens that game.
 */
public class GamesCallback implements RequestCallback<List<Game>> {

    private final EntryActivity activity;
    private final ProgressBar progressBar;

    public GamesCallback(EntryActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess(List<Game> games) {
        progressBar.setVisibility(View.GONE);
        LinearLayout container = (LinearLayout) activity.findViewById(ResourceHelper.getId(activity, "mainGames"));
        // The rows follow the list's heading and progress bar; the old ones go on a reload.
        int firstRow = container.indexOfChild(progressBar) + 1;
        // If the progress bar is not a child, indexOfChild gives -1 and firstRow 0, so every child
        // is removed.
        container.removeViews(firstRow, container.getChildCount() - firstRow);
        LayoutInflater inflater = InflaterFactory.create(activity);
        for (final Game game : games) {
            View row = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_item"), container, false);
            ((PendingImageView) row.findViewById(ResourceHelper.getId(activity, "gameItemImage")))
                    .setImgUrl(game.getImageUrl());
            ((TextView) row.findViewById(ResourceHelper.getId(activity, "gameItemTitle"))).setText(game.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, SingleGameActivity.class);
                    // The id goes in the game_id extra; game is final so the listener can still
                    // read it when clicked.
                    intent.putExtra("game_id", game.getId());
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
