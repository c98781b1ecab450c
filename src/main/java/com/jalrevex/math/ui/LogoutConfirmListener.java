package com.jalrevex.math.ui;

/**
 * On confirm, the logout flow starts ClearHistoryTask. Cancel does nothing.
 */
class LogoutConfirmListener implements com.jalrevex.math.widget.ConfirmDialogListener {
    final ProfileFragment fragment;

    LogoutConfirmListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        ClearHistoryTask task = new ClearHistoryTask(fragment);

        task.start();
    }
}
