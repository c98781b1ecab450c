/*
 * Animates a zoom over ZOOM_DURATION milliseconds: each run interpolates the target scale for the
 * elapsed time, applies it to the view's supplementary matrix around the focal point, redisplays,
 * and reposts itself until the interpolated time reaches 1.
 */
package com.android.volley.image;

import android.view.animation.AnimationUtils;

/**
 * Zooms a CachePhotoView from one scale to another around a focal point, one animation frame at a
 * time.
 */
class AnimatedZoomRunnable implements Runnable {

    static final int ZOOM_DURATION = 200;

    final CachePhotoView view;
    final float fromScale, toScale;
    final float focalX, focalY;
    final long startTime;

    AnimatedZoomRunnable(CachePhotoView view, float fromScale, float toScale, float focalX, float focalY) {
        this.view = view;
        this.fromScale = fromScale;
        this.toScale = toScale;
        this.focalX = focalX;
        this.focalY = focalY;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    @Override
    public void run() {
        // Clamped to 1 so a late frame lands exactly on toScale and ends the animation.
        float t = Math.min(1F, (AnimationUtils.currentAnimationTimeMillis() - startTime) / (float) ZOOM_DURATION);
        t = CachePhotoView.interpolator.getInterpolation(t);
        final float scale = fromScale + t * (toScale - fromScale);
        // postScale multiplies, so the ratio to the current scale is applied; current 1.5, target
        // 2 gives 1.333.
        final float deltaScale = scale / view.getScale();
        view.suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
        view.checkAndDisplayMatrix();

        if (t < 1F) {
            view.postOnAnimation(this);
        }
    }
}
