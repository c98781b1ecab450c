package com.jalrevex.math.ui;

/**
 * Host contract of CompositionFragment: runs the searches and tells the keywords.
 */
public interface CompositionSearchHost {

    /**
     * Searches with the given filter keys; loadMore asks for the next page instead of the first.
     * Returns false when there is no next page.
     */
    boolean search(String grade, String subject, String words, boolean loadMore);

    /**
     * Whether a search with loadMore can still fetch another page.
     */
    boolean hasMore();

    /**
     * The keyword shown in the search field, highlighted in the results.
     */
    String getCurrentKeyword();

    /**
     * The keyword the search was started with.
     */
    String getOriginalKeyword();
}
