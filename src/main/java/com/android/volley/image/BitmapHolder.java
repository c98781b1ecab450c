package com.android.volley.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that counts the memory caches and the views holding it, so its bitmap is
 * handed back for reuse only when neither does.
 */
public class BitmapHolder extends BitmapDrawable {

    /**
     * Each setCached(true) must be matched by a setCached(false), and likewise for setDisplayed,
     * or the counts drift.
     */
    private int cacheRefCount;
    private int displayRefCount;

    public BitmapHolder(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * @return true while the bitmap is there and not recycled
     */
    public boolean isValid() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * @return true when the bitmap can be drawn
     */
    public boolean isReady() {
        // Here this is the same as isValid.
        return isValid();
    }

    /**
     * Counts a memory cache taking (true) or dropping (false) this drawable.
     */
    public synchronized void setCached(boolean cached) {
        // A count that goes below 0 is treated as not in use.
        cacheRefCount += cached ? 1 : -1;
    }

    /**
     * Counts a view showing (true) or leaving (false) this drawable.
     */
    public synchronized void setDisplayed(boolean displayed) {
        displayRefCount += displayed ? 1 : -1;
    }

    /**
     * The bitmap is reusable only when both counts are 0 or below.
     */
    synchronized boolean isInUse() {
        return cacheRefCount > 0 || displayRefCount > 0;
    }
}
