package com.android.volley.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Loads images by resource, URL or file. Requests with the same cache key share one network
 * request, and their responses are delivered in batches on the main thread.
 */
public final class ImageLoader {

    /** Delay to batch up response deliver. */
    private int batchDelayMs = 100;
    /** Pending image request list. */
    final Map pendingRequests = com.zyt.common.util.MapUtils.newMap();
    /** Finished image request list. */
    final Map batchedResponses = com.zyt.common.util.MapUtils.newMap();
    /** Bitmap pool. */
    private final BitmapPool bitmapPool;
    /** Request. */
    private final RequestQueue requestQueue;
    /** Batch. */
    Runnable batchRunnable;
    /** Main handler. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(RequestQueue requestQueue, BitmapPool bitmapPool) {
        this.requestQueue = requestQueue;
        this.bitmapPool = bitmapPool;
    }

    private ImageContainer doGetImage(int type, Object source, Object cookie, int maxWidth, int maxHeight,
                                      ImageListener listener) {
        // All bookkeeping here assumes the main thread. A call from another thread throws
        // IllegalStateException.
        checkMainThread();

        // Create the cache key.
        final String cacheKey = ImageCache.createCacheKey(source, maxWidth, maxHeight);
        // Create the request container.
        ImageContainer imageContainer = new ImageContainer(this, source, cacheKey, listener, null);

        // Obtain image bitmap from the cache list.
        BitmapHolder bitmapHolder = bitmapPool.getBitmap(cacheKey);
        // On a cache hit the listener is called at once with the bitmap, and no request is queued.
        if (bitmapHolder != null && bitmapHolder.isReady()) {
            imageContainer.bitmap = bitmapHolder;
            listener.onResponse(imageContainer, true);
            return imageContainer;
        }

        // Notify the listener with the still empty container first.
        listener.onResponse(imageContainer, true);

        // The request has already been queued.
        ImageRequestBatch batchRequest = (ImageRequestBatch) pendingRequests.get(cacheKey);
        // For a key already in flight, the container joins that batch instead of sending a second
        // request.
        if (batchRequest != null) {
            batchRequest.addContainer(imageContainer);
            return imageContainer;
        }

        // The request is not already in flight. Send the new request to the network and track it.
        ImageRequest request = new ImageRequest(type, source, maxWidth, maxHeight,
                Bitmap.Config.RGB_565, new SuccessListener(this, cacheKey), new ErrorListener(this, cacheKey));
        // The caller's cookie is passed on as the decode lock.
        request.setDecodeLock(cookie);
        requestQueue.add(request);
        pendingRequests.put(cacheKey, new ImageRequestBatch(this, request, imageContainer));
        return imageContainer;
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    void onRequestError(String cacheKey, VolleyError error) {
        // The batch leaves the pending map here, so a later request for the same key starts a new
        // network request.
        ImageRequestBatch batchRequest = (ImageRequestBatch) pendingRequests.remove(cacheKey);
        if (batchRequest != null) {
            batchRequest.error = error;
            batchResponse(cacheKey, batchRequest);
        }
    }

    void onRequestSuccess(String cacheKey, BitmapHolder bitmapHolder) {
        // Expose a copy of the bitmap to the cache.
        bitmapPool.put(cacheKey, bitmapHolder);

        // Remove the request from pending response list.
        ImageRequestBatch batchRequest = (ImageRequestBatch) pendingRequests.remove(cacheKey);
        if (batchRequest != null) {
            batchRequest.bitmapHolder = bitmapHolder;
            batchResponse(cacheKey, batchRequest);
        }
    }

    private void batchResponse(String cacheKey, ImageRequestBatch request) {
        batchedResponses.put(cacheKey, request);

        // If we don't already have a batch delivery runnable in flight, make a new one.
        // Note that this will be used to deliver responses to all callers in batchedResponses.
        if (batchRunnable == null) {
            batchRunnable = new BatchDeliveryRunnable(this);
            mainHandler.postDelayed(batchRunnable, batchDelayMs);
        }
    }

    public ImageContainer getImageByResource(int resource, Object cookie, int maxWidth, int maxHeight,
                                             ImageListener listener) {
        return doGetImage(1, resource, cookie, maxWidth, maxHeight, listener);
    }

    public ImageContainer getImageByUrl(String requestUrl, Object cookie, int maxWidth, int maxHeight,
                                        ImageListener listener) {
        return doGetImage(0, requestUrl, cookie, maxWidth, maxHeight, listener);
    }

    public ImageContainer getImageByFile(String path, Object cookie, int maxWidth, int maxHeight,
                                         ImageListener listener) {
        return doGetImage(2, path, cookie, maxWidth, maxHeight, listener);
    }
}
