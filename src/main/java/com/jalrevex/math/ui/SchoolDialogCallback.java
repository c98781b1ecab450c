package com.jalrevex.math.ui;

import com.jalrevex.math.widget.ConfirmDialogListener;

/**
 * Button handler for the "please choose a school" prompt. In the first-time flow the positive
 * button goes on to the grade picker. When changing schools it backs out of the activity instead.
 * The negative button does nothing here.
 */
class SchoolDialogCallback implements ConfirmDialogListener {

    final SchoolFragment owner;

    SchoolDialogCallback(SchoolFragment owner){
        this.owner = owner;
    }

    @Override
    public void onPositive() {

        if (!owner.isChangeFlag()) {
            owner.callback.showGradePicker(true, false);
        } else {
            owner.onActivityBackPressed();
        }
    }

    @Override
    public void onNegative() {

    }
}
