/*
 * Header listener for ProfileFragment: a tap on the left header view calls onBackPressed on the
 * fragment's activity.
 */
package com.jalrevex.math.ui;

import android.widget.TextView;

class ProfileHeaderListener extends com.jalrevex.math.widget.HeaderClickListener {
    final ProfileFragment fragment;

    ProfileHeaderListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLeftViewClick(TextView textView, boolean editable) {
        fragment.getActivity().onBackPressed();
    }
}
