/*
 * Records a search keyword as a history row. It builds a History with the current time and inserts
 * that row's content values through the application's content resolver. Because it is a Runnable,
 * the caller chooses where the insert runs.
 */
package com.jalrevex.math.ui;

import android.content.ContentResolver;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.content.HistoryTable;
import com.jalrevex.math.module.History;
import com.jalrevex.math.module.HistoryType;

/**
 * Inserts the input search keyword into the history table.
 */
class HistoryInsertTask implements Runnable {

    private String keyword;

    public HistoryInsertTask(String keyword) {
        this.keyword = keyword;
    }

    public void run() {
        // Only the keyword and the timestamp vary between inserts. Every other History argument is
        // a fixed constant.
        History history = new History(1, keyword, "", "", 0,
                System.currentTimeMillis(), 99, HistoryType.NONE);
        ContentResolver cr = JalrevexApplication.getInstance().getContentResolver();
        cr.insert(HistoryTable.CONTENT_URI, history.toContentValues());
    }

}
