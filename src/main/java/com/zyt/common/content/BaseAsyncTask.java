package com.zyt.common.content;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the thread pool and hands its result to onResult.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Starts the task; the params array reaches doInBackground unchanged.
     */
    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> start(Params... params) {
        // Always the shared pool, so tasks run side by side rather than one after another.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    @Override
    protected void onPostExecute(Result result) {
        // Runs on the main thread, and not at all for a cancelled task.
        onResult(result);
    }

    protected void onResult(Result result) {
    }
}
