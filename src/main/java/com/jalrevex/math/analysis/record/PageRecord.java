/*
 * Adds one to the camera_click counter in the report's "page" section on each call.
 */
package com.jalrevex.math.analysis.record;

/**
 * Counts the result page's actions.
 */
public class PageRecord extends RecordSink {

    public PageRecord(RecordSink inner) {
        super("page", inner);
    }

    public void recordCameraClick() {
        count("camera_click");
    }
}
