package com.jalrevex.math.util;

import android.os.AsyncTask;

/**
 * Stops an upload that has not finished in time and tells the listener.
 */
class UploadTimeoutRunnable implements Runnable {

    final UploadManager manager;

    UploadTimeoutRunnable(UploadManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Only an unfinished task is cancelled; the listener hears onTimeout whether or not a task
        // was still running.
        if (manager.task != null && manager.task.getStatus() != AsyncTask.Status.FINISHED) {
            manager.task.cancel(true);
        }
        UploadListener listener = manager.getListener();
        if (listener != null) {
            listener.onTimeout();
        }
    }
}
