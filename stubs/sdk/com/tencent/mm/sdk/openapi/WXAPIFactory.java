// Stand-in for the WeChat SDK's WXAPIFactory (the served opensdk has another package).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the app's WeChat API object.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }
}
