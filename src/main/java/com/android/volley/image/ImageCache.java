/*
 * Shared holder of the image stack (a BitmapPool acting as memory and disk cache, a Volley request
 * queue and an ImageLoader built on that pool, and a started GIF decoder), plus static helpers for
 * decoding bitmaps. Each decode helper makes two passes with BitmapFactory: it reads only the
 * bounds, works out a target size that keeps the aspect ratio with computeScaledSize, picks a
 * power-of-two sample size, optionally hands in a pooled bitmap to reuse through setReusableBitmap
 * and canReuse, and scales the result down when it is still too large. It also sniffs GIF files,
 * picks cache directories and builds cache keys.
 */
package com.android.volley.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.zyt.common.BaseApplication;
import com.zyt.common.VersionUtils;
import com.zyt.common.content.DecodeObserver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the bitmap pool, the image loader and the gif decoder,
 * and provides the helpers for decoding images.
 */
public final class ImageCache {
    private final CacheConfig cacheConfig;
    private final ImageLoader imageLoader;
    private final com.android.volley.RequestQueue requestQueue;
    private final AsyncGifDecoder gifDecoder;
    private final BitmapPool bitmapPool;

    /**
     * The pool is built first because both the request queue and the loader take it; the GIF
     * decoder is started here, as soon as the shared instance is created.
     */
    ImageCache() {
    	BaseApplication context = BaseApplication.getInstance();
        cacheConfig = new CacheConfig(context,
                "images", "images/network")
                .setMemoryCachePercent(0.25F);

        bitmapPool = new BitmapPool(cacheConfig);
        requestQueue = com.android.volley.setup.RequestQueueFactory.newRequestQueue(context, null, bitmapPool);
        imageLoader = new ImageLoader(requestQueue, bitmapPool);
        gifDecoder = new GifDecoder(new DecodeObserver());
        gifDecoder.start();
    }

    /**
     * Configs not listed, and ALPHA_8, count as 1 byte per pixel.
     */
    public static int bytesPerPixel(Bitmap.Config config) {
        int inBytesPerPixel = 1;
        switch (config) {
	    	case ARGB_8888: {
	            inBytesPerPixel = 4;
	            break;
	    	}
	        case RGB_565:
	        case ARGB_4444: {
	            inBytesPerPixel = 2;
	            break;
	        }
	        case ALPHA_8: {
	            inBytesPerPixel = 1;
	            break;
	        }
	    }
        return inBytesPerPixel;
    }

    /**
     * Returns 0 for a null or recycled bitmap. On KitKat and later the allocation size is used,
     * which can be larger than the current pixels need when the bitmap reuses a bigger buffer.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapSize(Bitmap value) {
        int result = 0;
        if (value != null && !value.isRecycled()) {
            if (VersionUtils.hasKitKat()) {
                return value.getAllocationByteCount();
            } else if (VersionUtils.hasHoneycombMR1()) {
                return value.getByteCount();
            } else {
                result = value.getRowBytes() * value.getHeight();
            }
        }
        return result;
    }

    /**
     * Returns only the width for the requested box; callers get the height by calling again with
     * the width and height arguments swapped. For a 400x300 source and a 200x200 box the calls
     * give 200 and 150; for a 0x100 box they give 133 and 100.
     */
    private static int computeScaledSize(int width, int height,
    		int srcWidth, int srcHeight) {
        // If both of the desired width and height is 0,
    	// return the raw width.
        if (width == 0 && height == 0) {
            width = srcWidth;
        } else if (width == 0) {
            width = (int) (((double) height / srcHeight) * srcWidth);
        } else if (height != 0) {
            double scaledHeight = ((double) srcHeight / srcWidth) * width;
            if (scaledHeight > height) {
                width = (int) (height / ((double) srcHeight / srcWidth));
            }
        }
        return width;
    }

    public static Bitmap decodeResource(Resources res, int resId,
            Bitmap.Config bitmapConfig, int dstWidth, int dstHeight, BitmapPool pool) {
        Bitmap result;
        // As in BitmapPool.createBitmapHolder, no resources means the app's own.
        if (res == null) {
            res = BaseApplication.getInstance().getResources();
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With no requested size the image is decoded at full size without reusing a pooled
        // bitmap.
        if (dstWidth > 0 || dstHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            int width = computeScaledSize(dstWidth, dstHeight, srcWidth, srcHeight);
            int height = computeScaledSize(dstHeight, dstWidth, srcHeight, srcWidth);
            // Decode a scaled-down version of the image.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = bitmapConfig;
            // For a 1000x1000 source scaled to 300x300 the sample size is 2, so the decode gives
            // 500x500 and the check below scales that down to 300x300.
            options.inSampleSize = calculateInSampleSize(srcWidth, srcHeight, width, height);
            // On Honeycomb and above, try to reuse a pooled bitmap
            if (VersionUtils.hasHoneycomb() && pool != null) {
                setReusableBitmap(pool, options);
            }
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
            // The intermediate bitmap is recycled once the scaled copy exists, so only the scaled
            // one is returned.
            if (bitmap != null && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
                // Scale the image if the size of the decoded bitmap
            	// is lager than desired size.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                bitmap.recycle();
                result = scaled;
            } else {
                result = bitmap;
            }
        } else {
            options.inPreferredConfig = bitmapConfig;
            result = BitmapFactory.decodeResource(res, resId, options);
        }

        return result;
    }

    /**
     * Same two-pass decode as decodeResource, reading the file on both passes.
     */
    public static Bitmap decodeFile(String file, Bitmap.Config bitmapConfig,
    		int dstWidth, int dstHeight, BitmapPool pool) {
        Bitmap result;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (dstWidth > 0 || dstHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            int width = computeScaledSize(dstWidth, dstHeight, srcWidth, srcHeight);
            int height = computeScaledSize(dstHeight, dstWidth, srcHeight, srcWidth);
            // Decode a scaled-down version of the image.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = bitmapConfig;
            options.inSampleSize = calculateInSampleSize(srcWidth, srcHeight, width, height);
            // On Honeycomb and above, try to reuse a pooled bitmap
            if (VersionUtils.hasHoneycomb() && pool != null) {
                setReusableBitmap(pool, options);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file, options);
            if (bitmap != null && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
                // Scale the image if the size of the decoded bitmap
            	// is lager than desired size.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                bitmap.recycle();
                result = scaled;
            } else {
                result = bitmap;
            }
        } else {
            options.inPreferredConfig = bitmapConfig;
            result = BitmapFactory.decodeFile(file, options);
        }

        return result;
    }

    /**
     * Same two-pass decode on the byte array; data must not be null, as its length is read first.
     */
    public static Bitmap decodeByteArray(byte[] data,
            Bitmap.Config bitmapConfig, int dstWidth, int dstHeight, BitmapPool pool) {
        Bitmap result;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (dstWidth > 0 || dstHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            int width = computeScaledSize(dstWidth, dstHeight, srcWidth, srcHeight);
            int height = computeScaledSize(dstHeight, dstWidth, srcHeight, srcWidth);
            // Decode a scaled-down version of the image.
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = bitmapConfig;
            options.inSampleSize = calculateInSampleSize(srcWidth, srcHeight, width, height);
            // On Honeycomb and above, try to reuse a pooled bitmap
            if (VersionUtils.hasHoneycomb() && pool != null) {
                setReusableBitmap(pool, options);
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap != null && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
                // Scale the image if the size of the decoded bitmap
            	// is lager than desired size.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                bitmap.recycle();
                result = scaled;
            } else {
                result = bitmap;
            }
        } else {
            options.inPreferredConfig = bitmapConfig;
            result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }

        return result;
    }

    public static ImageCache getInstance() {
        return ImageCacheHolder.INSTANCE;
    }

    /**
     * Reads at most 8 leading bytes; a missing file or a read error gives NONE. A short file
     * leaves the rest of the buffer as zeros, and only the first three bytes are examined.
     */
    public static ImageFormat getImageType(File file) {
        ImageFormat imageFormat = ImageFormat.NONE;
        InputStream in = null;
        int length = 8;
        try {
            if (file != null && file.exists()) {
                byte[] bytes = new byte[length];
                in = new BufferedInputStream(new FileInputStream(file), length);
                // Read the first bytes of the file
                in.read(bytes);
                imageFormat = getImageTypeFromBytes(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }

        return imageFormat;
    }

    /**
     * Only GIF is recognised, by the first three bytes of its signature; any other content or
     * fewer than 3 bytes gives NONE.
     */
    public static ImageFormat getImageTypeFromBytes(byte[] bytes) {
        ImageFormat imageFormat = ImageFormat.NONE;
        if (bytes.length < 3) {
            return imageFormat;
        }
        if (bytes[0] == 0x47 && bytes[1] == 0x49 && bytes[2] == 0x46) {
            // GIF
            imageFormat = ImageFormat.GIF;
        }

        return imageFormat;
    }

    /**
     * Method for getting the external cache directory.
     * @param context The context to use
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getDiskCacheDir(Context context) {
    	// Before Froyo the external cache path is built by hand under the external storage root.
    	File result;
		if (VersionUtils.hasFroyo()) {
            result = context.getExternalCacheDir();
        } else {
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache";
            result = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }
        return result;
    }

    public static File getCacheFile(Context context, String name) {
    	String directory;
    	// External storage when it is mounted or built in; else the app's own cache.
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
			|| !usesRemovableStorage()) {
    		directory = getDiskCacheDir(context).getPath();
    	} else {
    		directory = context.getCacheDir().getPath();
    	}

        return new File(directory + File.separator + name);
    }

    /**
     * For source "a.png" with 100 and 50 the key is "#W100#H50a.png", so each size of the same
     * source is cached separately.
     */
    public static String createCacheKey(Object source, int maxWidth, int maxHeight) {
        final int resourceSize = String.valueOf(source).length();
        return new StringBuilder(resourceSize + 12)
        			.append("#W").append(maxWidth)
        			.append("#H").append(maxHeight)
        			.append(source).toString();
    }
    
    /**
     * getReusableBitmap takes the bitmap out of the pool, so two decodes never get the same one;
     * inMutable must be set for BitmapFactory to decode into inBitmap.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setReusableBitmap(BitmapPool pool,
            final BitmapFactory.Options options) {
        final Bitmap inBitmap = pool.getReusableBitmap(options);
        if (inBitmap != null) {
            options.inMutable = true;
            options.inBitmap = inBitmap;
        }
    }

    /**
     * Expects options after a bounds decode with inSampleSize already set. Before KitKat the
     * candidate must match exactly with no sampling; from KitKat it only needs room: 800x600 at
     * sample size 2 is 400x300, which as ARGB_8888 needs 480000 bytes. The byte count uses the
     * candidate's config, not inPreferredConfig.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean canReuse(Bitmap candidate, BitmapFactory.Options options) {
        if (!VersionUtils.hasKitKat()) {
            return options.outWidth == candidate.getWidth()
            		&& options.outHeight == candidate.getHeight()
            		&& options.inSampleSize == 1;
        } else {
            final int width = options.outWidth / options.inSampleSize;
            final int height = options.outHeight / options.inSampleSize;
            final int byteCount = width * height * bytesPerPixel(candidate.getConfig());
            return byteCount <= candidate.getAllocationByteCount();
        }
    }

    /**
     * Returns the largest power of two not above the smaller of the two ratios: 400x300 to 200x150
     * gives ratios 2 and 2, so 2.
     */
    private static int calculateInSampleSize(int srcWidth,
            int srcHeight, int dstWidth, int dstHeight) {
        final double widthRatio = (double) srcWidth / dstWidth;
        final double heightRatio = (double) srcHeight / dstHeight;
        final double minRatio = Math.min(widthRatio, heightRatio);
        float scale = 1.0f;
        while (scale * 2 <= minRatio) {
            scale *= 2;
        }
        return (int) scale;
    }

    /**
     * Before Gingerbread external storage is always taken as removable.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean usesRemovableStorage() {
        if (!VersionUtils.hasGingerbread()) {
            return true;
        }
        return Environment.isExternalStorageRemovable();
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public AsyncGifDecoder getGifDecoder() {
        return gifDecoder;
    }
}
