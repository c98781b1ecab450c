package com.jalrevex.math.content;

import android.net.Uri;

/**
 * The table of the signed-in user: one row, CONTENT_URI/0, with the columns of User.getProjection().
 */
public class UserTable {

    /**
     * Writes to it notify observers of this URI (AppProvider.notifyChange).
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppProvider.AUTHORITY + "/user");
}
