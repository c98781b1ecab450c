/*
 * Keeps counters in the report's "storage" section, with one fixed key per screen action, and a
 * list of clicked search results. A counter missing from the saved report starts from zero, so its
 * first call stores one.
 */
package com.jalrevex.math.analysis.record;

import android.content.Context;

/**
 * Counts the composition and search screens' actions, and lists the compositions opened.
 */
public class StorageRecord extends RecordSink {

    public StorageRecord(RecordSink inner) {
        super("storage", inner);
    }

    public void recordHotExpositoryClick() {
        count("hot_expository_click");
    }

    public void recordHotArgumentativeClick() {
        count("hot_argumentative_click");
    }

    public void recordHotNarrativeClick() {
        count("hot_narrative_click");
    }

    public void recordHotTopicClick() {
        count("hot_topic_click");
    }

    public void recordHotPoetryClick() {
        count("hot_poetry_click");
    }

    public void recordHotOtherClick() {
        count("hot_other_click");
    }

    public void recordSearchInputClick() {
        count("search_input_click");
    }

    public void recordKeyboardSearch() {
        count("keyboard_search");
    }

    public void recordRightClick() {
        count("right_click");
    }

    /**
     * Appends one seven-element array to result_clicks, in the order position, subjectId, title,
     * srcUrl, grade, subject, words. Readers of the report pick fields by index, so changing this
     * order changes their meaning.
     */
    public void recordResultClick(int position, String subjectId, String title, String srcUrl, String grade,
                                  String subject, String words) {
        add("result_clicks", position, subjectId, title, srcUrl, grade, subject, words);
    }

    /**
     * The key becomes part of the counter name, so each filter value gets its own counter; for
     * example, key "3" adds one to grade_filter_3. The subject and words filters below work the
     * same way.
     */
    public void recordGradeFilter(Context context, String key) {
        count("grade_filter_" + key);
    }

    public void recordSubjectFilter(Context context, String key) {
        count("subject_filter_" + key);
    }

    public void recordWordsFilter(Context context, String key) {
        count("words_filter_" + key);
    }
}
