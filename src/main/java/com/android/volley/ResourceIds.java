/*
 * Gives this package fixed names for the app's generated styleable arrays and attribute indexes,
 * so the image views can read their XML attributes without importing the app's R class themselves.
 */
package com.android.volley;

import cn.homeworks.yscompany.R;

/**
 * The styleable attributes of the image views, taken from the app's resources.
 */
public final class ResourceIds {

    /**
     * The attribute array to pass when obtaining a CacheImageView's styled attributes; each
     * CacheImageView_ constant below is an index into it, not a resource id.
     */
    public static final int[] CacheImageView = R.styleable.CacheImageView;
    public static final int CacheImageView_shouldAnimate = R.styleable.CacheImageView_shouldAnimate;
    public static final int CacheImageView_animateDuration = R.styleable.CacheImageView_animateDuration;
    public static final int CacheImageView_gifEnabled = R.styleable.CacheImageView_gifEnabled;
    public static final int CacheImageView_errorImage = R.styleable.CacheImageView_errorImage;
    public static final int CacheImageView_defaultImage = R.styleable.CacheImageView_defaultImage;

    /**
     * The same for CachePhotoView: the array plus the indexes of its zoom and scale attributes.
     */
    public static final int[] CachePhotoView = R.styleable.CachePhotoView;
    public static final int CachePhotoView_zoomable = R.styleable.CachePhotoView_zoomable;
    public static final int CachePhotoView_minimumScale = R.styleable.CachePhotoView_minimumScale;
    public static final int CachePhotoView_medimumScale = R.styleable.CachePhotoView_medimumScale;
    public static final int CachePhotoView_maximumScale = R.styleable.CachePhotoView_maximumScale;
    public static final int CachePhotoView_allowParentInterceptOnEdge =
            R.styleable.CachePhotoView_allowParentInterceptOnEdge;

    /**
     * Holds only constants, so it is never instantiated.
     */
    private ResourceIds() {
    }
}
