package com.telbevio.sdk;

import android.graphics.Bitmap;

/**
 * Hears that a coupon's custom image has been loaded.
 */
public interface CouponLoadListener {

    /**
     * Receives the same bitmap just set on the coupon's image.
     */
    void onCouponLoaded(Bitmap image);
}
