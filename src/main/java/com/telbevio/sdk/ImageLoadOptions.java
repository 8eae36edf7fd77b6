package com.telbevio.sdk;

/**
 * How one image is loaded: whether it is cached in memory and on disk, how it is kept, and the size
 * it is decoded for (unset when not positive).
 */
public final class ImageLoadOptions {

    public boolean cacheInMemory;
    public boolean cacheOnDisk;
    public CacheMode cacheMode;
    public int width;
    public int height;

    public ImageLoadOptions build() {
        // Returns this same object, so later field changes still reach it.
        return this;
    }
}
