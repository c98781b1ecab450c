/*
 * Handles the clear-cache confirm dialog. The negative choice starts a ClearCacheTask and shows a
 * toast, and the positive choice does nothing.
 */
package com.jalrevex.math.ui;

import android.widget.Toast;

import com.jalrevex.math.widget.ConfirmDialogListener;
import com.jalrevex.math.widget.MessageToast;

/**
 * Callback listener of the confirm dialog for clearing cache on the settings
 * activity.
 */
class ClearCacheListener implements ConfirmDialogListener {

    final SettingsActivity activity;

    ClearCacheListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive() {
    }

    @Override
    public void onNegative() {
        ClearCacheTask task = new ClearCacheTask(activity);
        // The toast does not wait for the task to finish. The cache-size text is refreshed later
        // by the task's own onResult.
        task.start();
        MessageToast.makeText(activity.getApplicationContext(),
                "已清空", Toast.LENGTH_LONG).show();
    }

}
