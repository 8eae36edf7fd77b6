package com.telbevio.sdk;

import android.graphics.Bitmap;
import android.view.View;

import com.telbevio.sdk.ui.CuponF;
import com.telbevio.sdk.ui.PendingImageView;

/**
 * Shows a coupon's custom image as it loads and tells the coupon's load listener; an image that
 * fails leaves the default image and is not fetched again.
 */
public class CouponImageLoadListener extends ImageLoadingListener {

    private final CuponF cupon;

    public CouponImageLoadListener(CuponF cupon) {
        this.cupon = cupon;
    }

    @Override
    public void onLoadingStarted(String url, View view) {
        // The preloader shows on start; only a failure hides it here.
        PendingImageView.getPreloader(CuponF.getCouponImage(cupon)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
        // The bitmap goes on the coupon's own image view, not the view passed in.
        CuponF.getCouponImage(cupon).setImageBitmap(bitmap);
        CouponLoadListener listener = CuponF.getCouponLoadListener(cupon);
        // The listener is optional; null means nobody is told.
        if (listener != null) {
            listener.onCouponLoaded(bitmap);
        }
    }

    @Override
    public void onLoadingFailed(String url, View view, String reason) {
        PendingImageView image = CuponF.getCouponImage(cupon);
        PendingImageView.getPreloader(image).setVisibility(View.INVISIBLE);
        image.showDefaultImage();
        ignoresFurtherImageLoading = true;
    }
}
