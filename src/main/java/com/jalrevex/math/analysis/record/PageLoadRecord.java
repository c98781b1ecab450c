package com.jalrevex.math.analysis.record;

/**
 * Counts the result pages loaded, in BaseRecord.
 */
public class PageLoadRecord {

    final BaseRecord record;

    PageLoadRecord(BaseRecord record) {
        this.record = record;
    }

    public void setLoaded(boolean loaded) {
        // Loaded and failed pages are counted under separate keys.
        record.count(loaded ? "page_loaded" : "page_failed");
    }
}
