package com.android.volley.image;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hands the error of an image request to the loader under its cache key.
 */
class ErrorListener implements Response.ErrorListener {

    final ImageLoader imageLoader;
    final String cacheKey;

    ErrorListener(ImageLoader imageLoader, String cacheKey) {
        this.imageLoader = imageLoader;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The loader looks up waiting requests by cache key, not by the request object.
        imageLoader.onRequestError(cacheKey, error);
    }
}
