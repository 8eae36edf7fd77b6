/*
 * Passes a loaded game to the single game screen's showGame, or shows the request's error as a
 * long toast.
 */
package com.telbevio.sdk;

import android.widget.Toast;

import com.telbevio.sdk.activity.SingleGameActivity;

/**
 * Shows the game loaded for the single game screen.
 */
public class GameLoadCallback implements RequestCallback<Game> {

    private final SingleGameActivity activity;

    public GameLoadCallback(SingleGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Game game) {
        activity.showGame(game);
    }

    @Override
    public void onFailure(String error) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
}
