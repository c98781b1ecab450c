package com.android.volley.image;

import com.zyt.common.util.StringUtils;

/**
 * Handle for one GIF decoding task. The listener receives its frames and errors.
 */
public class GifDecodeTask {

    /** If the request was canceled */
    boolean cancelled;
    /** Url of the request */
    final String url;
    /** Tag */
    final Object tag;
    /** The image view target width and height. */
    final int width, height;
    /** Listener when loading image */
    final GifFrameListener listener;

    public GifDecodeTask(String url, Object tag, int width, int height, GifFrameListener listener) {
        this.url = url;
        this.tag = tag;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    /**
     * Cancel before dropping a task: a task that is only dropped keeps its queue slot and its
     * deliveries.
     */
    public GifDecodeTask cancel() {
        // Removes the task from the decoder and sets the flag that stops a queued error delivery.
        // Returns this for chaining.
        ImageCache.getInstance().getGifDecoder().cancel(this);
        // The flag is set after the removal, so a task the thread has already taken is stopped by
        // the flag checks.
        this.cancelled = true;
        return this;
    }

    /**
     * Called by the decoder when it is done with this task. The task holds nothing of its own to
     * free.
     */
    void recycle() {
    }

    public boolean isSameUrl(String url) {
        return StringUtils.equals(this.url, url);
    }
}
