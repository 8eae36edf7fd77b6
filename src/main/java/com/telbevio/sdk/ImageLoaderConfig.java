package com.telbevio.sdk;

import java.io.File;

/**
 * The image loader's memory cache size in bytes, its disk cache folder and its threads.
 */
public final class ImageLoaderConfig {

    final int memoryCacheSize;
    final File diskCache;
    final int threads;

    /**
     * Package-private, so only this package builds a config; nothing here checks the values, so a
     * size or thread count of zero or less passes through unchanged.
     */
    ImageLoaderConfig(int memoryCacheSize, File diskCache, int threads) {
        this.memoryCacheSize = memoryCacheSize;
        this.diskCache = diskCache;
        this.threads = threads;
    }
}
