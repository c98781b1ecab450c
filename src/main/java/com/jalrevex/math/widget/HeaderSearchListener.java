package com.jalrevex.math.widget;

/**
 * Told of every change of the text in a {@link HeaderSearchView}'s search field.
 */
public interface HeaderSearchListener {

    void onKeywordChanged(String keyword);
}
