package com.jalrevex.math.ui;

/**
 * Asks the drawer to reload what it shows, such as the user header.
 */
public interface DrawerRefreshListener {

    void onDrawerRefresh();
}
