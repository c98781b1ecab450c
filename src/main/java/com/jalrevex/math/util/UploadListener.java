package com.jalrevex.math.util;

/**
 * Told how a photo upload ended, on the main thread.
 */
public interface UploadListener {

    /**
     * @param picUrl the uploaded picture's URL
     */
    void onSuccess(String picUrl);

    /**
     * Gets the null or empty result when the upload produced no URL.
     */
    void onFailed(String result);

    void onTimeout();
}
