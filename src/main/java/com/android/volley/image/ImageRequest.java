package com.android.volley.image;

import android.graphics.Bitmap;

import java.io.File;

/**
 * A request for an image from a URL, a file or a resource that calls back with a decoded bitmap.
 */
public class ImageRequest extends com.android.volley.r {
    private static final Object decodeLock = new Object();

    private final com.android.volley.x listener;
    private final Bitmap.Config decodeConfig;
    private final int maxWidth;
    private final int maxHeight;
    private final int sourceType;
    private final Object source;

    /**
     * Creates a new image request, decode to the specified max width and height.
     *
     * @param sourceType The source of the image: 0 for url, 1 for resource, 2 for file path.
     * @param source The source object should be String of url, File path or Integer of resource.
     * @param maxWidth Maximum width to decode this to, 0 means no limit
     * @param maxHeight Maximum height to decode this to, 0 means no limit
     * @param decodeConfig Format to decode the bitmap to
     * @param listener Listener to receive the Bitmap response
     * @param errorListener Error listener
     */
    public ImageRequest(int sourceType, Object source, int maxWidth, int maxHeight,
            Bitmap.Config decodeConfig, com.android.volley.x listener, com.android.volley.w errorListener) {
        super(0, source.toString(), errorListener);
        a(new com.android.volley.f(5000, 2, 2.0F));
        d(sourceType == 0);
        c(false);
        this.sourceType = sourceType;
        this.source = source;
        this.listener = listener;
        this.decodeConfig = decodeConfig;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public com.android.volley.t u() {
        return com.android.volley.t.LOW;
    }

    /**
     * Decodes a bitmap from response data, using a lock to synchronize all parse/decode calls.
     */
    @Override
    protected com.android.volley.v a(com.android.volley.m response) {
        // Only one image is decoded at a time.
        synchronized (decodeLock) {
            try {
                com.android.volley.v result;
                Bitmap bitmap = null;
                BitmapPool pool = ImageCache.getInstance().getBitmapPool();
                ImageFormat format = ImageFormat.NONE;

                if (sourceType == 0) {
                    // Decode the response data, or the cached file when there is none.
                    if (response.c != null && response.c.length > 0) {
                        bitmap = ImageCache.decodeByteArray(response.c,
                                decodeConfig, maxWidth, maxHeight, pool);
                        format = ImageCache.getImageTypeFromBytes(response.c);
                    } else {
                        File file = pool.e(d());
                        if (file != null && file.exists()) {
                            bitmap = ImageCache.decodeFile(file.getAbsolutePath(),
                                    decodeConfig, maxWidth, maxHeight, pool);
                            format = ImageCache.getImageType(file);
                        }
                    }
                } else if (sourceType == 2) {
                    File file = new File((String) source);
                    if (file.exists()) {
                        bitmap = ImageCache.decodeFile(file.getAbsolutePath(), decodeConfig,
                                maxWidth, maxHeight, pool);
                        format = ImageCache.getImageType(file);
                    }
                } else if (sourceType == 1) {
                    bitmap = ImageCache.decodeResource(null, (Integer) source, decodeConfig,
                            maxWidth, maxHeight, pool);
                }

                if (bitmap == null) {
                    result = com.android.volley.v.a(new com.android.volley.o(response));
                } else {
                    BitmapHolder container = BitmapPool.createContainer(null, bitmap, format);

                    com.android.volley.c entry = null;
                    if (t()) {
                        com.android.volley.c parsedCache = com.android.volley.a.j.a(response);
                        entry = parsedCache == null ? new com.android.volley.c() : parsedCache;
                        entry = b(entry);
                    }
                    result = com.android.volley.v.a(container, entry);
                }
                return result;
            } catch (OutOfMemoryError e) {
                com.android.volley.af.c("Caught OOM for %d byte image, url=%s",
                        response.c == null ? 0 : response.c.length, c());
                return com.android.volley.v.a(new com.android.volley.o(e));
            }
        }
    }

    /**
     * Passes the decoded bitmap to the listener.
     */
    protected void deliverBitmap(BitmapHolder response) {
        listener.onResponse(response);
    }

    @Override
    protected void b(Object response) {
        deliverBitmap((BitmapHolder) response);
    }
}
