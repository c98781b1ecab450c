package com.jalrevex.math.ui;

/**
 * Loads the history rows whose keyword contains the text typed in the header.
 */
class HistoryLoader extends HistoryTask {

    HistoryLoader(HistoryFragment fragment, String keyword) {
        super(fragment);
        // A non-null keyword turns the query into a contains filter in HistoryTask.
        this.keyword = keyword;
    }
}
