package com.jalrevex.math.ui;

/**
 * One subject of the favourites menu. The id is also the subject's index in the menu and in
 * FavoriteFragment's page arrays; dirty marks a subject whose page must be reloaded.
 */
class SubjectItem {

    /**
     * Changing an id moves the subject to another slot in every array indexed by it.
     */
    final int id;
    final int iconRes;
    final int nameRes;
    final String code;
    boolean dirty;

    SubjectItem(int id, int iconRes, int nameRes, String code) {
        this.id = id;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.code = code;
    }
}
