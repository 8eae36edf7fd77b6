package com.telbevio.sdk;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images no larger than they are needed.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** The largest power of two that keeps both sides of the image at least the size asked. */
    public static int calculateSampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        // For a 1000x800 image and 240x180 asked: 2 gives 500x400, 4 gives 250x200, 8 would give
        // 125 wide, so 4.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap decodeScaled(Resources resources, int width, int height, int resId, BitmapFactory.Options options) {
        // The first decode only reads the size into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}
