package com.android.volley.image;

/**
 * A drawable that knows the format of the file it was decoded from, so a GIF can be played.
 */
public interface GifDrawable {

    /**
     * NONE means the source is not a GIF and should be shown as a still image.
     */
    ImageFormat getFormat();
}
