package com.android.volley.image;

import android.graphics.Bitmap;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;

/**
 * A request for an image from a URL, a file or a resource that calls back with a decoded bitmap.
 */
public class ImageRequest extends Request<BitmapHolder> {
    /**
     * Shared by every request that gets no lock of its own, so those decode one at a time.
     */
    private static final Object decodeLock = new Object();
    /** Lock for this request's decoding, the shared one when none is given. */
    private Object requestDecodeLock = decodeLock;

    private final Response.Listener listener;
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
            Bitmap.Config decodeConfig, Response.Listener listener, Response.ErrorListener errorListener) {
        // The source's string form is the URL, so the source must not be null.
        super(Method.GET, source.toString(), errorListener);
        // 5000 ms first timeout, 2 retries, backoff 2.0. The timeout grows to 15000 ms and then
        // 45000 ms.
        setRetryPolicy(new DefaultRetryPolicy(5000, 2, 2.0F));
        // Only URL images are kept in the disk cache.
        setShouldCache(sourceType == 0);
        this.sourceType = sourceType;
        this.source = source;
        this.listener = listener;
        this.decodeConfig = decodeConfig;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Sets the lock that this request's decoding holds; null keeps the shared lock.
     */
    public void setDecodeLock(Object lock) {
        requestDecodeLock = lock == null ? decodeLock : lock;
    }

    /**
     * Images are cached under their source alone, so the cached file of a URL can be found.
     */
    @Override
    public String getCacheKey() {
        return getOriginUrl();
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    /**
     * Decodes a bitmap from response data, using a lock to synchronize the parse/decode calls.
     */
    @Override
    protected Response<BitmapHolder> parseNetworkResponse(NetworkResponse response) {
        // Only one image per lock is decoded at a time.
        synchronized (requestDecodeLock) {
            try {
                Response<BitmapHolder> result;
                Bitmap bitmap = null;
                BitmapPool pool = ImageCache.getInstance().getBitmapPool();
                ImageFormat format = ImageFormat.NONE;

                // URL images decode the response bytes. When the response has no bytes, they
                // decode the disk cache file for the same key.
                if (sourceType == 0) {
                    // Decode the response data, or the cached file when there is none.
                    if (response.data != null && response.data.length > 0) {
                        bitmap = ImageCache.decodeByteArray(response.data,
                                decodeConfig, maxWidth, maxHeight, pool);
                        format = ImageCache.getImageTypeFromBytes(response.data);
                    } else {
                        File file = pool.getFileForKey(getCacheKey());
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
                    // Resource images keep format NONE.
                    bitmap = ImageCache.decodeResource(null, (Integer) source, decodeConfig,
                            maxWidth, maxHeight, pool);
                }

                // A missing file or undecodable data leaves the bitmap null, which turns into a
                // ParseError.
                if (bitmap == null) {
                    result = Response.error(new ParseError(response));
                } else {
                    BitmapHolder holder = BitmapPool.createBitmapHolder(null, bitmap, format);

                    Cache.Entry entry = null;
                    // Only URL requests cache. The entry is built even without cache headers, so
                    // the bytes still reach the disk cache.
                    if (shouldCache()) {
                        Cache.Entry parsedCache = HttpHeaderParser.parseCacheHeaders(response);
                        entry = parsedCache == null ? new Cache.Entry() : parsedCache;
                        // A reply the server marks no-cache has no parsed entry; its bytes are kept
                        // all the same, as the disk cache can't store an entry without data.
                        entry.data = response.data;
                    }
                    result = Response.success(holder, entry);
                }
                return result;
            } catch (OutOfMemoryError e) {
                VolleyLog.e("Caught OOM for %d byte image, url=%s",
                        response.data == null ? 0 : response.data.length, getUrl());
                return Response.error(new ParseError(e));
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
    protected void deliverResponse(BitmapHolder response) {
        deliverBitmap(response);
    }
}
