/*
 * A Runnable that, when run, shows the view's error image without animation.
 */
package com.android.volley.image;

/**
 * Shows a CacheImageView's error image.
 */
class ErrorImageRunnable implements Runnable {

    final CacheImageView view;

    ErrorImageRunnable(CacheImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setErrorImage(false);
    }
}
