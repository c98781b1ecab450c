package com.zyt.common.content;

import android.os.AsyncTask;

/**
 * Runs tasks off the main thread.
 */
public class TaskRunner {

    public static void execute(Runnable task) {
        // Shares AsyncTask's pool; tasks may run side by side and finish in any order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }
}
