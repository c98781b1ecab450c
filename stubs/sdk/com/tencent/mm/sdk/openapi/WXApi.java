// Part of the WeChat SDK stand-in: it looks WeChat up by its package on the device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * IWXAPI over the device's package manager.
 */
class WXApi implements IWXAPI {

    final Context context;

    /** The app id registered with WeChat. */
    String appId;

    WXApi(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return isWXAppInstalled();
    }

    private boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
