package com.telbevio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.sdk.ui.Flyer;

/**
 * A flyer's main-thread work: message 19 turns a shown card to its back, message 12 hides the
 * keyboard of the mail field; it also sends the flyer's redeem.
 */
public class FlyerHandler extends Handler {

    private final Flyer flyer;

    public FlyerHandler(Flyer flyer) {
        // Bound to the main looper, so messages may be sent from any thread and still touch views.
        super(Looper.getMainLooper());
        this.flyer = flyer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 19:
                // Flips only while the card's load runnable is set and the flyer is on screen;
                // turning 0 to 90 degrees leaves it edge-on.
                if (Flyer.getLoadRunnable(flyer) != null && flyer.isShown()) {
                    Flyer.animateFlip(flyer, 0, 90, true);
                }
                break;
            case 12:
                TextView mailField = Flyer.getMailField(flyer);
                // Without a mail field there is no keyboard to hide.
                if (mailField != null) {
                    InputMethodManager manager = (InputMethodManager) flyer.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(mailField.getWindowToken(), 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the redeem; a null callback shows the redeemed card on success and the error on
     * failure.
     */
    public void requestRedeem(int flyerId, String email, RequestCallback<RedeemedResult> callback) {
        RedeemRequest request = new RedeemRequest(flyerId, email);
        // A caller's callback replaces this default handling entirely.
        if (callback == null) {
            callback = new RequestCallback<RedeemedResult>() {
                @Override
                public void onSuccess(RedeemedResult result) {
                    Flyer.refreshRedeemedView(flyer, result);
                }

                @Override
                public void onFailure(String error) {
                    Toast.makeText(flyer.getContext(), error, Toast.LENGTH_LONG).show();
                }
            };
        }
        request.setCallback(callback);
        // Sent through the shared request manager; the result comes back through the callback.
        RequestManager.getInstance().execute(request);
    }
}
