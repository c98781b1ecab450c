package com.jalrevex.math.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.jalrevex.math.module.History;

/**
 * Caches the views of a recycled history row and the entry it shows.
 */
class HistoryViewHolder {

    ImageView image;
    TextView keyword;
    TextView time;
    /**
     * The entry last bound to this row, read when the row is tapped.
     */
    History history;

}
