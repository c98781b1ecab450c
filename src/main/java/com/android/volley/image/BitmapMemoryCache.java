package com.android.volley.image;

import android.support.v4.util.LruCache;

/**
 * The memory cache of decoded images, sized in bytes. An image that leaves it and is shown by no
 * view gives its bitmap back to the pool for reuse.
 */
class BitmapMemoryCache extends LruCache<String, BitmapHolder> {

    final BitmapPool pool;

    BitmapMemoryCache(BitmapPool pool, int maxSize) {
        super(maxSize);
        this.pool = pool;
    }

    @Override
    protected int sizeOf(String key, BitmapHolder value) {
        // Entries are weighed in bytes, so maxSize is a byte budget.
        return ImageCache.getBitmapSize(value.getBitmap());
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, BitmapHolder oldValue, BitmapHolder newValue) {
        // The cache's own reference is dropped before the check. Otherwise the drawable would
        // always look in use here.
        oldValue.setCached(false);
        if (!oldValue.isInUse()) {
            // A bitmap still shown by a view stays out of the pool until nothing holds it.
            pool.addReusableBitmap(oldValue.getBitmap());
        }
    }
}
