package com.android.volley.image;

import com.android.volley.Response;

/**
 * Hands a decoded image to the loader under its cache key.
 */
class SuccessListener implements Response.Listener {

    final ImageLoader imageLoader;
    final String cacheKey;

    SuccessListener(ImageLoader imageLoader, String cacheKey) {
        this.imageLoader = imageLoader;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onResponse(Object response) {
        // The request must deliver a BitmapHolder. Any other type fails this cast.
        imageLoader.onRequestSuccess(cacheKey, (BitmapHolder) response);
    }
}
