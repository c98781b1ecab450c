package com.jalrevex.math.ui;

/**
 * One entry of the drawer list: icon, text and the "new" dot.
 */
class DrawerItem {

    /**
     * Both ints are resource ids. isNew is changed only through DrawerFragment.setDot.
     */
    final int iconRes;
    final int text;
    boolean isNew;

    DrawerItem(int iconRes, int text) {
        this.iconRes = iconRes;
        this.text = text;
    }
}
