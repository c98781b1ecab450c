package com.jalrevex.math.ui;

import android.graphics.Bitmap;

/**
 * Host of {@link CropFragment}.
 */
public interface CropCallback {

    Bitmap getBitmap();

    void setBitmap(Bitmap bitmap);

    int getSampleSize();

    /**
     * The file name for the cropped photo.
     */
    String createFileName(boolean portrait);

    /**
     * @param isGray true for an image that is not a question (uploaded as type 1)
     */
    void onCropFinished(boolean isGray, String filePath);

    /**
     * Goes back to taking a photo.
     */
    void showCaptureFragment();
}
