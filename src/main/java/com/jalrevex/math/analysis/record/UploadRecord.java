package com.jalrevex.math.analysis.record;

/**
 * Counts photo uploads and how they ended, in BaseRecord.
 */
public class UploadRecord {

    final BaseRecord record;

    UploadRecord(BaseRecord record) {
        this.record = record;
    }

    public void onUploadStart() {
        record.count("upload_start");
    }

    /**
     * Success and failure are counted under separate keys, next to upload_start.
     */
    public void onUploadFinish(boolean success) {
        record.count(success ? "upload_success" : "upload_failure");
    }
}
