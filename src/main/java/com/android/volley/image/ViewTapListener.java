package com.android.volley.image;

import android.view.View;

/**
 * Told when the user taps a CachePhotoView outside its photo.
 */
public interface ViewTapListener {

    /**
     * @param x The tap's x in the view
     * @param y The tap's y in the view
     */
    void onViewTap(View view, float x, float y);
}
