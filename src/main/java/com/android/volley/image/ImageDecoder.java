package com.android.volley.image;

/**
 * The decoder that a delivery comes from.
 */
interface ImageDecoder {
}
