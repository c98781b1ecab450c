package com.jalrevex.math.ui;

/**
 * Navigation state of the activity that hosts the drawer.
 */
public interface NavigationListener {

    boolean hasPendingState();

    /**
     * Sets the flag that hasPendingState reports.
     */
    void setPendingState(boolean pending);

    boolean hasCurrentFragment();
}
