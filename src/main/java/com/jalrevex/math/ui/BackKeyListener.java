/*
 * Key listener for a profile screen that consumes back presses and dismisses the owner's popup
 * window first when it is showing.
 */
package com.jalrevex.math.ui;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {

    final ProfileFragment owner;

    BackKeyListener(ProfileFragment owner){
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only the key-down event is matched, so one press dismisses once, and the up event falls
        // through to false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&
                event.getAction() == KeyEvent.ACTION_DOWN) {

            if (owner.popupWindow != null && owner.popupWindow.isShowing()==true) {
                owner.popupWindow.dismiss();
            }

            // Returns true even when no popup is showing, so the back key-down is consumed either
            // way.
            return true;
        }

        return false;
    }
}
