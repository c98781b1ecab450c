package com.jalrevex.math.analysis.record;

/**
 * Counts the detail pages opened, per subject id.
 */
public class CrashRecord extends RecordSink {

    public CrashRecord(RecordSink inner) {
        super("crash", inner);
    }

    public void recordDetail(int subjectId) {
        // One count per subject: subject 7 counts under detail_7.
        count("detail_" + subjectId);
    }
}
