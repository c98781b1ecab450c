// Stand-in for the WeChat SDK's IWXAPI (the served opensdk has another package).
package com.tencent.mm.sdk.openapi;

/**
 * The app's link to WeChat.
 */
public interface IWXAPI {

    /**
     * Registers the app id with WeChat; false when WeChat is not installed.
     */
    boolean registerApp(String appId);
}
