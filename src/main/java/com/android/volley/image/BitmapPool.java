package com.android.volley.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.zyt.common.BaseApplication;
import com.zyt.common.VersionUtils;
import com.zyt.common.log.Logger;
import com.zyt.common.util.ReferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Disk cache of image bytes, plus a memory cache of bitmap holders and a set of bitmaps that later
 * decodes may draw pixels into.
 */
public final class BitmapPool extends DiskBasedCache
        implements Cache {
    /**
     * Soft references to bitmaps that can be reused for decoding,
     * null before Honeycomb.
     */
    private final Set<SoftReference<Bitmap>> reusableBitmaps;
    private final LruCache<String, BitmapHolder> memoryCache;
    /** Directory of the plain image files copied out of the disk cache. */
    private final File fileCacheDir;

	public BitmapPool(CacheConfig config) {
	    super(config.diskCacheDir, config.diskCacheSize);
        // The reuse set exists only from Honeycomb on. It is a synchronized set because bitmaps
        // are added and taken from different threads.
        if (VersionUtils.hasHoneycomb()) {
            reusableBitmaps =
                    Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
        } else {
            reusableBitmaps = null;
        }

        memoryCache = new BitmapMemoryCache(this, config.memoryCacheSize);
        fileCacheDir = config.fileCacheDir;
	}

    /**
     * Returns null when the bitmap is null. Null resources fall back to the application's own
     * resources.
     */
    public static BitmapHolder createBitmapHolder(Resources res,
            Bitmap bitmap, ImageFormat format) {
        BitmapHolder result = null;
        if (bitmap != null) {
            if (res == null) {
                res = BaseApplication.getInstance().getResources();
            }
            SourcedBitmapHolder holder = new SourcedBitmapHolder(res, bitmap);
            holder.setImageFormat(format);
            result = holder;
        }
        return result;
    }

	/**
	 * Hands out the first live, mutable bitmap that can take a decode with these options, or null.
	 * Entries whose bitmap was collected, or is immutable, are dropped while scanning.
	 */
	protected Bitmap getReusableBitmap(BitmapFactory.Options options) {
	    Bitmap result = null;

	    if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
            // Iterating a synchronized set needs its lock held. The isEmpty check above is only a
            // shortcut taken without the lock.
            synchronized (reusableBitmaps) {
                Bitmap item;
                Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
                while (iterator.hasNext()) {
                    item = iterator.next().get();
                    if (null != item && item.isMutable()) {
                        if (ImageCache.canReuse(item, options)) {
                            // Remove from reusable set so it can't be reused until it's being returned!
                            iterator.remove();
                            result = item;
                            break;
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        }

        return result;
	}

	/**
	 * Null or recycled bitmaps are ignored.
	 */
	public void addReusableBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
            if (reusableBitmaps != null) {
                Logger.debug("ImageCache", "Add to reusable sets", new Object[0]);
                // Keep only a soft reference, so the bitmap can still be collected
                reusableBitmaps.add(ReferenceUtils.newSoftReference(bitmap));
            } else if (!VersionUtils.hasHoneycomb()) {
                Logger.debug("ImageCache", "Recycled", new Object[0]);
                // Bitmaps are not reused before Honeycomb, so recycle it directly
                bitmap.recycle();
            }
		}
	}

    /**
     * Invalid holders are never cached. The holder is marked as cached only after it is in the
     * memory cache.
     */
    public void put(String key, BitmapHolder value) {
        if (key != null && value != null && value.isValid()) {
            memoryCache.put(key, value);
            value.setCached(true);
        }
    }

    public BitmapHolder getBitmap(String key) {
        return memoryCache.get(key);
    }

    /**
     * Returns a plain file with the cached bytes of a URL image, or null when it is not cached.
     * The disk cache keeps its own header before the bytes, so they are copied out once.
     */
    public File getCachedFile(String url) {
        File cacheFile = getFileForKey(url);
        if (!cacheFile.exists()) {
            return null;
        }
        File file = new File(fileCacheDir, cacheFile.getName());
        // The copy is made again when it is missing or older than the cache entry, so a refreshed
        // entry replaces a stale copy.
        if (!file.exists() || file.lastModified() < cacheFile.lastModified()) {
            Cache.Entry entry = get(url);
            if (entry == null) {
                return null;
            }
            try {
                // The result of mkdirs is ignored. A directory that can't be made shows up as the
                // IOException below.
                fileCacheDir.mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(entry.data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // A partial copy is removed. Otherwise it would be newer than the cache entry and
                // be returned as-is by a later call.
                file.delete();
                return null;
            }
        }
        return file;
    }
}
