/*
 * Sets up the swipeable favourite page and hands the back press to the favourite fragment, found
 * by its tag, in place of the default back handling.
 */
package com.jalrevex.math.ui;

import android.os.Bundle;

import cn.homeworks.yscompany.R;

/**
 * Hosts {@link FavoriteFragment}, which handles the back press itself.
 */
public class FavoriteActivity extends SwipableActivity {

    private FavoriteFragment favoriteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        setupSwipe();
        // The fragment comes from the layout under this tag, and onBackPressed relies on it having
        // been found.
        favoriteFragment = (FavoriteFragment) getSupportFragmentManager().findFragmentByTag("FavoriteFragment");
    }

    @Override
    public void onBackPressed() {
        // The result is ignored and super is never called, so the fragment itself must close the
        // page when back means leaving.
        favoriteFragment.onFragmentBackPressed();
    }
}
