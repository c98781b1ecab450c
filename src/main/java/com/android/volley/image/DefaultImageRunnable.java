/*
 * A Runnable that, when run, shows the view's default image without animation.
 */
package com.android.volley.image;

/**
 * Shows a CacheImageView's default image.
 */
class DefaultImageRunnable implements Runnable {

    final CacheImageView view;

    DefaultImageRunnable(CacheImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setDefaultImage(false);
    }
}
