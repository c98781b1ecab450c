package com.android.volley.image;

import com.android.volley.Response;

/**
 * Receives the container of an image load. It is called at once with the cached bitmap or an
 * empty container, and again when the request finishes.
 */
public interface ImageListener extends Response.ErrorListener {

    /**
     * isImmediate is true only for the first, synchronous call.
     */
    void onResponse(ImageContainer container, boolean isImmediate);
}
