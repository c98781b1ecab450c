package com.jalrevex.math.widget;

import android.view.View;

/**
 * Describes the pinned section header of a PinnedHeaderListView.
 */
public interface PinnedHeaderAdapter {

    /**
     * Fills the header for the section of the row at position.
     */
    void configurePinnedHeader(View header, int position);

    /**
     * 0: no header at this row, 1: header at the top, 2: header pushed up by the next section.
     */
    int getPinnedHeaderState(int position);
}
