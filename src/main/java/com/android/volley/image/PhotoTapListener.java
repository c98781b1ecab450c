package com.android.volley.image;

import android.view.View;

/**
 * Told when the user taps on the photo of a CachePhotoView.
 */
public interface PhotoTapListener {

    /**
     * @param x Where the photo was tapped, from 0 (left) to 1 (right)
     * @param y Where the photo was tapped, from 0 (top) to 1 (bottom)
     */
    void onPhotoTap(View view, float x, float y);
}
