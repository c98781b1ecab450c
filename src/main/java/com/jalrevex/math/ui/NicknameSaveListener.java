/*
 * Confirm handler for the nickname dialog. It checks the typed text and only when it passes saves
 * it through the profile host and shows it in the nickname row.
 */
package com.jalrevex.math.ui;

import android.widget.Toast;

import com.jalrevex.math.widget.ConfirmCallback;
import com.jalrevex.math.widget.MessageToast;
import com.zyt.common.util.StringUtils;

class NicknameSaveListener implements ConfirmCallback {

    final ProfileFragment owner;

    NicknameSaveListener(ProfileFragment owner){
        this.owner = owner;
    }

    @Override
    public boolean onConfirm() {

        String nickname = owner.dialog.getInputText();

        // Empty input shows an empty-nickname toast, and text longer than 8 UTF-16 units shows a
        // too-many-characters toast. Both return false. For example, 9 characters are rejected and
        // 8 are accepted.
        if (StringUtils.isEmpty(nickname)) {
            MessageToast.makeText(owner.getActivityContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else if (nickname.length() > 8) {
            MessageToast.makeText(owner.getActivityContext(), "字数过多", Toast.LENGTH_SHORT).show();
        } else {

            owner.callback.setNickname(nickname);
            owner.nickNameItem.setRightText(nickname);

            // Only a valid nickname returns true.
            return true;
        }

        return false;
    }

    /**
     * Cancel and dismiss need no work here.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onDismiss() {

    }
}
