package com.android.volley.image;

/**
 * Container object for response delivery,
 * Also acts as the notification object when the image available.
 */
public class ImageContainer {
    /**
     * A listener to use for the callback from the image loader.
     */
    final ImageListener listener;
    /**
     * The most relevant bitmap for the container,
     * If the image was in cache, return when request.
     */
    BitmapHolder bitmap;
    final ImageLoader imageLoader;
    /**
     * The different ImageRequest can reference the same bitmap,
     * Using cacheKey as the identifier to avoid fetch the repeat Drawable.
     */
    private final String cacheKey;
    private final Object cookie;

    ImageContainer(ImageLoader imageLoader, Object cookie, String cacheKey,
            ImageListener listener, BitmapHolder bitmap) {
        this.imageLoader = imageLoader;
        this.cookie = cookie;
        this.cacheKey = cacheKey;
        this.listener = listener;
        this.bitmap = bitmap;
    }

    /**
     * Releases interest in the in-flight request (and cancels it if no one else is listening).
     */
    public void cancelRequest() {
        if (listener == null) {
            return;
        }

        // Pending requests are checked first, then batched responses. A batch leaves its map only
        // once its last container is gone, which is when it cancels the request.
        ImageRequestBatch request = (ImageRequestBatch) imageLoader.pendingRequests.get(cacheKey);
        if (request != null) {
            boolean canceled = request.removeContainer(this);
            if (canceled) {
                imageLoader.pendingRequests.remove(cacheKey);
            }
        } else {
            // Check to see if it is batched request and cancel it.
            request = (ImageRequestBatch) imageLoader.batchedResponses.get(cacheKey);
            if (request != null) {
                boolean canceled = request.removeContainer(this);
                if (canceled) {
                    imageLoader.batchedResponses.remove(cacheKey);
                }
            }
        }
    }

    public Object getCookie() {
        return cookie;
    }

    public BitmapHolder getBitmap() {
        return bitmap;
    }
}
