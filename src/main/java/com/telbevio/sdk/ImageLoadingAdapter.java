package com.telbevio.sdk;

import android.graphics.Bitmap;
import android.view.View;

import com.telbevio.sdk.ui.PendingImageView;

/**
 * Shows a pending image view's load: its preloader while it loads, then the image, or its default
 * image when the load fails.
 */
public class ImageLoadingAdapter extends ImageLoadingListener {

    private final PendingImageView imageView;

    public ImageLoadingAdapter(PendingImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onLoadingStarted(String url, View view) {
        // The preloader is made visible here and hidden again only in onLoadingFailed.
        PendingImageView.getPreloader(imageView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onLoadingFailed(String url, View view, String reason) {
        // Hide the preloader first so it does not stay over the default image.
        PendingImageView.getPreloader(imageView).setVisibility(View.INVISIBLE);
        imageView.showDefaultImage();
    }
}
