/*
 * Builds a plain-text ACTION_SEND intent holding the app's rewards_share_text string and starts it
 * through a system chooser titled with rewards_share_title, so the user picks which app sends the
 * text.
 */
package com.telbevio.sdk;

import android.content.Intent;
import android.view.View;

import com.telbevio.sdk.activity.TestGameActivity;

/**
 * Shares a text about the reward through the app the user picks.
 */
public class ShareClickListener implements View.OnClickListener {

    private final TestGameActivity activity;

    public ShareClickListener(TestGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, ResourceHelper.getString(activity, "rewards_share_text"));
        // Wrapping the intent in a chooser shows the app list on every tap, even when the user has
        // a default app for sending text.
        activity.startActivity(Intent.createChooser(send, ResourceHelper.getString(activity, "rewards_share_title")));
    }
}
