package com.telbevio.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request is on its way; it cannot be cancelled unless a screen allows it.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        // The back key and outside taps do not close it; only dismiss does.
        setCancelable(false);
    }

    public static LoadingDialog show(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }

    /** A dialog not shown yet. */
    public static Dialog create(Context context) {
        // Returned unshown; the caller shows it and may change its cancelability.
        return new LoadingDialog(context);
    }
}
