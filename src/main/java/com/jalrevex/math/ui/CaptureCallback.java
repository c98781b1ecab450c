package com.jalrevex.math.ui;

import android.net.Uri;

/**
 * Host of {@link CaptureFragment}.
 */
public interface CaptureCallback {

    /**
     * A picked image comes as its Uri, a photo as its JPEG bytes.
     */
    void onImageCaptured(Uri imageUri, byte[] imageData);
}
