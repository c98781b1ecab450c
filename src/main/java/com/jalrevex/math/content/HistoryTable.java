package com.jalrevex.math.content;

import android.net.Uri;

/**
 * The search history: one row per search, with _id and the columns of History.toContentValues().
 */
public class HistoryTable {

    /**
     * A single row is CONTENT_URI followed by its id, for example /history/5.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppProvider.AUTHORITY + "/history");
}
