/*
 * Holds the report's base section: a record sink named "base" that wraps the given sink, stores
 * the date, and owns the upload, search and page-load records, each of which takes this record as
 * its sink.
 */
package com.jalrevex.math.analysis.record;

/**
 * The report's date and the outcomes of uploads, searches and result pages.
 */
public class BaseRecord extends RecordSink {

    private final UploadRecord uploadRecord = new UploadRecord(this);
    private final SearchRecord searchRecord = new SearchRecord(this);
    private final PageLoadRecord pageLoad = new PageLoadRecord(this);

    public BaseRecord(RecordSink inner) {
        super("base", inner);
    }

    public void setDate(String date) {
        set("date", date);
    }

    public UploadRecord getUploadRecord() {
        return uploadRecord;
    }

    public SearchRecord getSearchRecord() {
        return searchRecord;
    }

    public PageLoadRecord getPageLoad() {
        return pageLoad;
    }
}
