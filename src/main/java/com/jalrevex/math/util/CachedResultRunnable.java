package com.jalrevex.math.util;

/**
 * Hands the result of an upload that finished earlier to a listener that asks for it later.
 */
class CachedResultRunnable extends UploadResultRunnable {

    CachedResultRunnable(UploadManager manager, String result, UploadListener listener) {
        // No task is passed; run() uses only the result and the listener.
        super(null, result, listener);
    }
}
