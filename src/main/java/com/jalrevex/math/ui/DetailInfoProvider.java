package com.jalrevex.math.ui;

/**
 * What {@link DetailFragment} shows, given by its activity.
 */
public interface DetailInfoProvider {

    String getSourceUrl();

    int getSubjectId();

    /** Stored content of the item (a favourite's question), or null. */
    String getContentText();

    String getTitleText();

    boolean isTopicArgs();

    boolean isNewResultFlag();
}
