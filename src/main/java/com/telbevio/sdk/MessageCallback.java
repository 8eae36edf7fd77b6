package com.telbevio.sdk;

import android.content.DialogInterface;
import android.os.Message;

import com.telbevio.sdk.activity.SingleOfferActivity;

/**
 * Leaves the single offer screen once the user has confirmed it.
 */
public class MessageCallback implements DialogInterface.OnClickListener {

    private final SingleOfferActivity activity;

    public MessageCallback(SingleOfferActivity activity, Message message) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever button was pressed, the screen is finished.
        activity.finish();
    }
}
