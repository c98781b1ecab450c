/*
 * Click handler for the female option of the gender dialog. It checks the female radio button and
 * unchecks the male one. It stores gender "1" through the profile host, shows the female label in
 * the sex row and closes the dialog.
 */
package com.jalrevex.math.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.zyt.common.util.StringUtils;

import cn.homeworks.yscompany.R;

class FemaleSelectListener implements View.OnClickListener {

    final ProfileFragment owner;
    final RadioButton femaleButton;
    final RadioButton maleButton;
    final Dialog dialog;

    FemaleSelectListener(ProfileFragment owner, RadioButton femaleButton, RadioButton maleButton, Dialog dialog) {
        this.owner = owner;
        this.femaleButton = femaleButton;
        this.maleButton = maleButton;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        femaleButton.setChecked(true);
        maleButton.setChecked(false);

        owner.callback.setGender("1");


        // When no avatar is chosen yet, the avatar row shows the female default image and the
        // stored avatar is set to an empty string.
        if (StringUtils.isBlank(owner.callback.getAvatar())) {
            owner.avatarItem.setImageResource(R.drawable.female_avatar);
            owner.callback.setAvatar("");
        }

        owner.sexItem.setRightText(owner.getString(R.string.female));

        dialog.dismiss();
    }
}
