package com.jalrevex.math.ui;

import android.view.View;

/**
 * Closes the profile fragment's popup window on click. The popup must already be created when the
 * click arrives.
 */
class PopupDismissListener implements View.OnClickListener {

    final ProfileFragment owner;

    PopupDismissListener(ProfileFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.popupWindow.dismiss();
    }
}
