package com.jalrevex.math.ui;

import android.view.View;

/**
 * Click handler that dismisses the profile fragment's popup window, which must be non-null when
 * the click arrives.
 */
class PopupCancelListener implements View.OnClickListener {

    final ProfileFragment owner;

    PopupCancelListener(ProfileFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.popupWindow.dismiss();
    }
}
