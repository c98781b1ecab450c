/*
 * Handles the update agent's result on the settings screen. When an update exists, the new-version
 * badge is shown if the view is present. The update dialog and every status toast appear only
 * while the activity's checkingUpdate flag is set, so with the flag clear only the badge can
 * change.
 */
package com.jalrevex.math.ui;

import android.view.View;
import android.widget.Toast;

import com.jalrevex.math.widget.MessageToast;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Callback listener for the update agent which update the version of the app if
 * there has been newer version.
 */
class UpdateListener implements UmengUpdateListener {

    final SettingsActivity activity;

    UpdateListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateReturned(int status, UpdateResponse response) {
        switch (status) {
            case 0: // has update
                if (activity.checkingUpdate) {
                    UmengUpdateAgent.showUpdateDialog(activity.getActivityContext(), response);
                }
                // The badge view may be null, so it is checked first. No branch here ever hides it
                // again.
                if (activity.newVersionBadge != null) {
                    activity.newVersionBadge.setVisibility(View.VISIBLE);
                }
                break;
            case 1: // has no update
                if (activity.checkingUpdate) {
                    MessageToast.makeText(activity.getActivityContext(),
                            "没有更新", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2: // none wifi
                if (activity.checkingUpdate) {
                    MessageToast.makeText(activity.getActivityContext(),
                            "没有wifi连接， 只在wifi下更新",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 3: // time out
                if (activity.checkingUpdate) {
                    MessageToast.makeText(activity.getActivityContext(),
                            "超时", Toast.LENGTH_SHORT).show();
                }
                break;
            // Any other status is ignored, with no toast and no badge change.
            default:
                break;
        }
    }

}
