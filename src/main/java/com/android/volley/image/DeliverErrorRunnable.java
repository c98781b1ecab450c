/*
 * Delivers a GIF decode failure to the task's listener as a runnable, skipping delivery when the
 * task was cancelled before it runs.
 */
package com.android.volley.image;

import com.android.volley.VolleyError;

class DeliverErrorRunnable implements Runnable {

    /** Decoder */
    final ImageDecoder decoder;
    /** Request */
    final GifDecodeTask request;
    /** Error type */
    final int type;
    /** Error */
    final VolleyError error;

    DeliverErrorRunnable(ImageDecoder decoder, GifDecodeTask request, int type, VolleyError error) {
        this.decoder = decoder;
        this.request = request;
        this.type = type;
        this.error = error;
    }

    @Override
    public void run() {
        // The task's cancel method sets this flag, so a view that dropped or replaced its task
        // gets no late error.
        if (!request.cancelled) {
            request.listener.onImageError(type, error);
        }
    }
}
