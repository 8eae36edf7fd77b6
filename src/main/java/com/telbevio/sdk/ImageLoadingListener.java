package com.telbevio.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Hears an image load on the main thread; by default the image is shown in its view.
 */
public class ImageLoadingListener {

    /** Set when the view is to load no more images. */
    public boolean ignoresFurtherImageLoading;

    public void onLoadingStarted(String url, View view) {
    }

    /**
     * Unless overridden, the view must be an ImageView, or this cast throws.
     */
    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    public void onLoadingFailed(String url, View view, String reason) {
    }
}
