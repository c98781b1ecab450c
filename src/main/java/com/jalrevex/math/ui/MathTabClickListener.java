package com.jalrevex.math.ui;

import android.view.View;

/**
 * The math tab: switches to the math keypad.
 */
class MathTabClickListener implements View.OnClickListener {

    final InputActivity activity;

    MathTabClickListener(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Switches the mode first, then keeps the system keyboard down so the math keypad stays in
        // view.
        activity.switchToMath();
        activity.toggleKeyboard(false);
    }
}
