package com.telbevio.sdk;

import android.app.Dialog;
import android.widget.Toast;

import com.telbevio.sdk.ui.Flyer;
import com.telbevio.sdk.ui.OnCardLoadListener;

/**
 * Fills the flyer with the offer the server sent, or tells the user why there is none.
 */
public class FlyerLoadCallback implements RequestCallback<FlyerData> {

    private final Flyer flyer;
    private final Dialog dialog;
    private final OnCardLoadListener listener;

    public FlyerLoadCallback(Flyer flyer, Dialog dialog, OnCardLoadListener listener) {
        this.flyer = flyer;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onSuccess(FlyerData data) {
        // The wait dialog closes first on both paths, whether or not a card came.
        dialog.dismiss();
        // The listener is handed on to the flyer together with the data.
        Flyer.applyCard(flyer, data, listener);
    }

    @Override
    public void onFailure(String error) {
        dialog.dismiss();
        Toast.makeText(flyer.getContext(), error, Toast.LENGTH_LONG).show();
    }
}
