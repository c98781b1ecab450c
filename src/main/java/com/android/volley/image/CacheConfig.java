package com.android.volley.image;

import android.content.Context;

import java.io.File;

/**
 * Sizes and place of the image caches.
 */
public class CacheConfig {

    /** Directory of the disk cache. */
    final File diskCacheDir;
    /** Directory of the plain image files copied out of the disk cache. */
    final File fileCacheDir;
    /** Maximum size of the disk cache in bytes. */
    int diskCacheSize = 10 * 1024 * 1024;
    /** Maximum size of the memory cache in bytes. */
    int memoryCacheSize;

    /**
     * @param context The context
     * @param name The path of the plain image files under the app's cache directory
     * @param diskCachePath The disk cache's path under the app's cache directory
     */
    public CacheConfig(Context context, String name, String diskCachePath) {
        // Both directories are resolved once here and do not change afterwards.
        diskCacheDir = ImageCache.getCacheFile(context, diskCachePath);
        fileCacheDir = ImageCache.getCacheFile(context, name);
        // The default is an eighth of the heap. For example, a 256 MB maximum heap gives 33554432
        // bytes.
        setMemoryCachePercent(0.125F);
    }

    /**
     * Sets the memory cache's size as a part of the heap's maximum, between 0 and 1.
     */
    public CacheConfig setMemoryCachePercent(float percent) {
        // The float result is rounded to an int byte count. Call this before the cache is built,
        // since the size is only read then.
        memoryCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        return this;
    }
}
