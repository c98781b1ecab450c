// Stand-in for the Umeng analytics SDK's AnalyticsConfig (no registry serves this API): it keeps
// the app key.
package com.umeng.analytics;

/**
 * Analytics settings.
 */
public class AnalyticsConfig {

    static String appkey;

    public static void setAppkey(String key) {
        appkey = key;
    }
}
