/*
 * Click handler for the male option of the gender dialog. It checks the male radio button and
 * unchecks the female one. It stores gender "2" through the profile host, shows the male label in
 * the sex row and closes the dialog.
 */
package com.jalrevex.math.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.zyt.common.util.StringUtils;

import cn.homeworks.yscompany.R;

class MaleSelectListener implements View.OnClickListener {

    final ProfileFragment owner;
    final RadioButton maleButton;
    final RadioButton femaleButton;
    final Dialog dialog;

    MaleSelectListener(ProfileFragment owner, RadioButton maleButton, RadioButton femaleButton, Dialog dialog) {
        this.owner = owner;
        this.maleButton = maleButton;
        this.femaleButton = femaleButton;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        maleButton.setChecked(true);
        femaleButton.setChecked(false);

        owner.callback.setGender("2");

        owner.sexItem.setRightText(owner.getString(R.string.male));

        // When no avatar is chosen yet, the avatar row shows the male default image and the stored
        // avatar is set to an empty string.
        if (StringUtils.isBlank(owner.callback.getAvatar())) {
            owner.avatarItem.setImageResource(R.drawable.male_avatar);
            owner.callback.setAvatar("");
        }

        dialog.dismiss();
    }
}
