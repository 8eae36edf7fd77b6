package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

/**
 * Flips through images loaded from their urls, one every 3 seconds once flipping starts.
 */
public class ImageFlipper extends ViewFlipper {

    public ImageFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The interval is in milliseconds: 3000 means one flip every 3 seconds.
        setFlipInterval(3000);
    }

    public void setImageUrls(String[] urls) {
        // This replaces all earlier images. An empty array leaves the flipper empty, and a null
        // array throws in the loop.
        removeAllViews();
        for (String url : urls) {
            PendingImageView imageView = new PendingImageView(getContext());
            // Added before the url is set, since the image is loaded for the view's size.
            addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImgUrl(url);
        }
    }
}
