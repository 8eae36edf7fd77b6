package com.telbevio.sdk;

/**
 * How an image is kept once decoded: MEMORY_SAVING keeps it at 16 bits a pixel.
 */
public enum CacheMode {
    /**
     * At 16 bits a pixel, an image takes half the memory of 32-bit ARGB.
     */
    MEMORY_SAVING
}
