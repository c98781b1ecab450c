/*
 * Shows the Umeng update dialog for the update response stored in UpdateCheckListener, using that
 * listener's activity as the context.
 */
package com.jalrevex.math.ui;

import com.umeng.update.UmengUpdateAgent;

class ShowUpdateDialogRunnable implements Runnable {
    final UpdateCheckListener listener;

    ShowUpdateDialogRunnable(UpdateCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        UmengUpdateAgent.showUpdateDialog(listener.activity.getActivityContext(), listener.updateResponse);
    }
}
