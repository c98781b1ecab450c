package com.zyt.common.content;

import android.os.Handler;
import android.os.Looper;

/**
 * Carries a decoder's results (frames and errors) over to the main thread.
 */
public class DecodeObserver extends Handler {

    public DecodeObserver() {
        // Bound to the main looper, so it may be created on any thread.
        super(Looper.getMainLooper());
    }
}
