package com.android.volley.image;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

/**
 * Receives the frames of a GIF that is played from its cached file.
 */
public interface GifFrameListener {

    /**
     * @param type The kind of source: 2, the cached file
     * @param from The index of the frame in the GIF
     * @param bitmap The frame
     */
    void onImageLoaded(int type, int from, Bitmap bitmap);

    /**
     * type is the same source kind as in onImageLoaded.
     */
    void onImageError(int type, VolleyError error);

    void reloadImage();
}
