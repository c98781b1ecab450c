package com.android.volley.image;

/**
 * Holds the shared ImageCache, created on first use.
 */
class ImageCacheHolder {

    /**
     * The holder class is initialized on first access to INSTANCE, and the JVM makes that
     * initialization thread-safe.
     */
    static final ImageCache INSTANCE = new ImageCache();
}
