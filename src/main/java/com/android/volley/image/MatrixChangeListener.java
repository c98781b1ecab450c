package com.android.volley.image;

import android.graphics.RectF;

/**
 * Told each time the displayed matrix of a CachePhotoView changes.
 */
public interface MatrixChangeListener {

    /**
     * @param rect The rectangle the drawable now fills
     */
    void onMatrixChanged(RectF rect);
}
