package com.jalrevex.math.widget;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Clicks on the parts of a {@link HeaderSearchView}: left view, right view, search field, the
 * keyboard's search key, and the search itself (editable mode).
 */
public interface SearchViewListener {

    /**
     * editable tells which mode the header was in when clicked.
     */
    void onLeftViewClick(TextView leftView, boolean editable);

    void onRightViewClick(TextView rightView, boolean editable);

    void onSearchViewClick(EditText searchView, boolean editable);

    void onKeyboardSearchClick(boolean editable);

    /**
     * The header is passed along so one listener can serve several of them.
     */
    void doSearch(HeaderSearchView searchView, String keyword);
}
