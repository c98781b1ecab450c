package com.jalrevex.math.util;

import android.text.TextUtils;

/**
 * Hands the result of an upload that finished earlier to a listener that asks for it later.
 */
class CachedResultRunnable implements Runnable {

    final UploadManager manager;
    final String result;
    final UploadListener listener;

    CachedResultRunnable(UploadManager manager, String result, UploadListener listener) {
        this.manager = manager;
        this.result = result;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(result)) {
            listener.onFailed(result);
        } else {
            listener.onSuccess(result);
        }
    }
}
