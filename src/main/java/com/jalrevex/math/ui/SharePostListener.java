/*
 * Reports the result of a social share as a toast. For the settings screen it also clears that
 * screen's shareBoardShowing flag when posting starts and again when it completes. The constructor
 * chosen fixes which screen is served, and the browser variant only shows toasts.
 */
package com.jalrevex.math.ui;

import android.widget.Toast;

import cn.homeworks.yscompany.R;

import com.jalrevex.math.widget.MessageToast;
import com.zyt.common.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Listener on post to show the result of sharing, for the settings and the browser screens.
 */
class SharePostListener implements SocializeListeners.SnsPostListener {

    /**
     * Supplies the context and the resources for the toasts.
     */
    final BaseActivity activity;
    /**
     * The settings screen, whose share board state is kept; null for the browser.
     */
    final SettingsActivity settings;

    SharePostListener(SettingsActivity activity) {
        this.activity = activity;
        this.settings = activity;
    }

    SharePostListener(BrowserActivity activity) {
        this.activity = activity;
        this.settings = null;
    }

    @Override
    public void onStart() {
        if (settings != null) {
            // Cleared as soon as posting starts, and cleared again on completion.
            settings.shareBoardShowing = false;
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA shareMedia, int eCode, SocializeEntity socializeEntity) {
        if (settings != null) {
            settings.shareBoardShowing = false;
        }
        // Only 200 counts as success. Any other code shows the cancel text, and -101 appends the
        // no-permission text. For example, -101 gives the cancel text plus the no-permission text,
        // while 500 gives the cancel text alone.
        if (eCode == 200) {
            MessageToast.makeText(activity.getActivityContext(),
                    R.string.share_success, Toast.LENGTH_SHORT).show();
        } else {
            String errorMessage = (eCode == -101)
                    ? activity.getResources().getString(R.string.share_no_permission) : "";
            MessageToast.makeText(activity.getActivityContext(),
                    activity.getResources().getString(R.string.share_cancel) + errorMessage,
                    Toast.LENGTH_SHORT).show();
        }
    }

}
