package com.android.volley.image;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The holder of a decoded image, with the format of its source.
 */
public class SourcedBitmapHolder extends BitmapHolder implements GifDrawable {

    /**
     * A holder counts as not a GIF until setImageFormat says otherwise.
     */
    private ImageFormat imageFormat = ImageFormat.NONE;

    public SourcedBitmapHolder(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setImageFormat(ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
    }

    @Override
    public ImageFormat getFormat() {
        return imageFormat;
    }
}
