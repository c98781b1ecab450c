package com.jalrevex.math.ui;

import android.support.v4.app.Fragment;

/**
 * Creates the home page of the main screen.
 */
class HomeFragmentFactory {

    /**
     * Holds only a static factory and is never instantiated.
     */
    private HomeFragmentFactory() {
    }

    static Fragment create() {
        return new HomeFragment();
    }
}
