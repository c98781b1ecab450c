package com.jalrevex.math.analysis.record;

/**
 * Lists the links followed from result pages.
 */
public class NetworkRecord extends RecordSink {

    public NetworkRecord(RecordSink inner) {
        super("network", inner);
    }

    public void addEvent(int type, String name, String subjectId, String extra) {
        // Stored as one array [type, name, subjectId, extra], in that order.
        add("events", type, name, subjectId, extra);
    }
}
