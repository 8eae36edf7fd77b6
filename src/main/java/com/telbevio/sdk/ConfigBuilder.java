package com.telbevio.sdk;

import android.content.Context;

import java.io.File;

/**
 * The image loader's configuration for this app: an eighth of the heap for the memory cache, the
 * app's cache folder for the disk cache, three threads.
 */
public final class ConfigBuilder {

    public ImageLoaderConfig build(Context context) {
        // maxMemory is in bytes: with a 64 MB heap the memory cache gets 8 MB.
        return new ImageLoaderConfig((int) (Runtime.getRuntime().maxMemory() / 8),
                new File(context.getCacheDir(), "telbevio-images"), 3);
    }
}
