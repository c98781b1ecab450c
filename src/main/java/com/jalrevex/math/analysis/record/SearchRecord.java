package com.jalrevex.math.analysis.record;

/**
 * Counts searches and how they ended, in BaseRecord.
 */
public class SearchRecord {

    final BaseRecord record;

    SearchRecord(BaseRecord record) {
        this.record = record;
    }

    /**
     * Starts are counted apart from outcomes, so a search that never ended still shows.
     */
    public void start() {
        record.count("search_start");
    }

    public void setSuccess(boolean success) {
        record.count(success ? "search_success" : "search_failure");
    }
}
