package com.android.volley.image;

/**
 * The format of an image source, as far as the loader tells them apart.
 */
public enum ImageFormat {
    /**
     * NONE covers every source that is not a GIF.
     */
    NONE,
    GIF
}
