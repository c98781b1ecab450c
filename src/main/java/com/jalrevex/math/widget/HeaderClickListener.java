/*
 * Gives every SearchViewListener callback an empty body, so a subclass overrides only the events
 * it handles and the rest do nothing.
 */
package com.jalrevex.math.widget;

import android.widget.EditText;
import android.widget.TextView;

/**
 * A SearchViewListener that ignores every event; subclasses take the ones they need.
 */
public abstract class HeaderClickListener implements SearchViewListener {

    @Override
    public void onSearchViewClick(EditText searchView, boolean editable) {
    }

    @Override
    public void onLeftViewClick(TextView leftView, boolean editable) {
    }

    @Override
    public void onRightViewClick(TextView rightView, boolean editable) {
    }

    /**
     * Searches do nothing here either; a subclass has to override this for a keyword to take
     * effect.
     */
    @Override
    public void doSearch(HeaderSearchView searchView, String keyword) {
    }

    @Override
    public void onKeyboardSearchClick(boolean editable) {
    }
}
