package com.android.volley.image;

import android.graphics.Bitmap;

/**
 * Hands a decoded GIF frame to the request's listener, unless the request was cancelled before
 * this runs.
 */
class DeliverFrameRunnable implements Runnable {

    final GifDecodeTask request;
    final int frameIndex;
    final Bitmap frame;

    DeliverFrameRunnable(GifDecodeTask request, int frameIndex, Bitmap frame) {
        this.request = request;
        this.frameIndex = frameIndex;
        this.frame = frame;
    }

    @Override
    public void run() {
        if (!request.cancelled) {
            // Only the file source is ever reported.
            request.listener.onImageLoaded(AsyncGifDecoder.SOURCE_FILE, frameIndex, frame);
        }
    }
}
