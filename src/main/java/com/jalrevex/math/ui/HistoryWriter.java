/*
 * Inserts each given history entry into the history table through the application's content
 * resolver, on a TaskRunner thread, so the calling thread does not wait for the writes.
 */
package com.jalrevex.math.ui;

import android.content.ContentResolver;

import com.jalrevex.math.content.HistoryTable;
import com.jalrevex.math.module.History;
import com.zyt.common.content.TaskRunner;

/**
 * Writes typed searches into the history, off the main thread.
 */
class HistoryWriter implements Runnable {

    private final ContentResolver resolver;
    private History[] histories;

    HistoryWriter(InputActivity activity) {
        // Uses the application context's resolver, so the writer keeps no reference to the
        // activity.
        resolver = activity.getApplicationContext().getContentResolver();
    }

    void write(History[] histories) {
        this.histories = histories;
        TaskRunner.execute(this);
    }

    @Override
    public void run() {
        // One insert per entry, in array order.
        for (History history : histories) {
            resolver.insert(HistoryTable.CONTENT_URI, history.toContentValues());
        }
    }
}
