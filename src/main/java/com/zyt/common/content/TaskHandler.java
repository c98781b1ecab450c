package com.zyt.common.content;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler that runs its tasks on the main thread.
 */
public class TaskHandler extends Handler {

    public TaskHandler() {
        // The main looper, not the creating thread's, so it can be created from background
        // threads.
        super(Looper.getMainLooper());
    }
}
