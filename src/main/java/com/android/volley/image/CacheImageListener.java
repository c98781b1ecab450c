/*
 * Shows a CacheImageView's load outcome: a container's bitmap goes to the view, an error shows its
 * error image, both with the animation flag fixed at construction.
 */
package com.android.volley.image;

import com.android.volley.VolleyError;

/**
 * Shows the outcome of a CacheImageView's load in the view.
 */
class CacheImageListener implements ImageListener {

    final CacheImageView view;
    final boolean animating;

    CacheImageListener(CacheImageView view, boolean animating) {
        this.view = view;
        this.animating = animating;
    }

    @Override
    public void onResponse(ImageContainer container, boolean isImmediate) {
        view.setImageFromContainer(container.getBitmap(), animating);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        view.setErrorImage(animating);
    }
}
