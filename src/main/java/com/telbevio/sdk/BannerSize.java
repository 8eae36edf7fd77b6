package com.telbevio.sdk;

/**
 * The size, in pixels, of an image asked of the server.
 */
public final class BannerSize {

    public final int width;
    public final int height;

    /**
     * Width comes before height, unlike BannerAdapter.setBanners, which takes height first.
     */
    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
