/*
 * Each method adds one to its own fixed counter in the report's "session" section. A counter
 * missing from the saved report reads as zero, so the first call stores one.
 */
package com.jalrevex.math.analysis.record;

/**
 * Counts the app's launches and the settings screen's actions.
 */
public class SessionRecord extends RecordSink {

    public SessionRecord(RecordSink inner) {
        super("session", inner);
    }

    public void recordLaunch() {
        count("launch");
    }

    public void recordCheckUpdate() {
        count("check_update");
    }

    public void recordAbout() {
        count("about");
    }

    public void recordClearCache() {
        count("clear_cache");
    }

    public void recordSearchCheats() {
        count("search_cheats");
    }
}
