/*
 * Passes a click on whatever view it is attached to straight to the activity's onBackClick
 * handler, and keeps no state of its own.
 */
package com.jalrevex.math.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final SwipableActivity activity;

    BackClickListener(SwipableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackClick();
    }

}
