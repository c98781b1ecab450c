/*
 * Header listener for the school screen. Its left button runs the base handling and then acts like
 * the fragment's back press, including the prompt shown when no school is chosen.
 */
package com.jalrevex.math.ui;

import android.widget.TextView;

import com.jalrevex.math.widget.HeaderClickListener;

class HeaderLeftListener extends HeaderClickListener {

    final SchoolFragment owner;

    HeaderLeftListener(SchoolFragment owner){
        this.owner = owner;
    }

    @Override
    public void onLeftViewClick(TextView view, boolean editable) {
        super.onLeftViewClick(view, editable);
        owner.onFragmentBackPressed();
    }
}
