package com.jalrevex.math.util;

import android.text.TextUtils;

/**
 * Hands a finished upload's result to the listener: a picture URL, or nothing on failure.
 */
class UploadResultRunnable implements Runnable {

    final String result;
    final UploadListener listener;

    UploadResultRunnable(UploadTask task, String result, UploadListener listener) {
        this.result = result;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Null and "" both count as failure; any other text is passed on as the picture URL.
        if (TextUtils.isEmpty(result)) {
            listener.onFailed(result);
        } else {
            listener.onSuccess(result);
        }
    }
}
