package com.telbevio.sdk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telbevio.sdk.activity.SingleGameActivity;

/**
 * Opens the game's link on the tapped platform, the url the platform's view carries as its tag.
 */
public class PlatformClickListener implements View.OnClickListener {

    private final SingleGameActivity activity;

    public PlatformClickListener(SingleGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The tapped view must carry its url as a String tag, or the cast fails.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag())));
    }
}
