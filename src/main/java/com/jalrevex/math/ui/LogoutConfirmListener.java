package com.jalrevex.math.ui;

/**
 * The negative ("OK") button starts the logout flow with LogoutTask. The other does nothing.
 */
class LogoutConfirmListener implements com.jalrevex.math.widget.ConfirmDialogListener {
    final ProfileFragment fragment;

    LogoutConfirmListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive() {
    }

    @Override
    public void onNegative() {
        LogoutTask task = new LogoutTask(fragment);

        task.start();
    }
}
