/*
 * Picks a request timeout in milliseconds from the current connection; ApiRetryPolicy and the
 * upload timeout in UploadManager both use it.
 */
package com.jalrevex.math.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jalrevex.math.JalrevexApplication;

public class NetworkUtils {

    public static long getTimeoutMs() {
        final ConnectivityManager manager = (ConnectivityManager)
                JalrevexApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // TYPE_WIFI makes this read the Wi-Fi state only, whatever other connection is active.
        final NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        final TelephonyManager telephonyManager =
                (TelephonyManager) JalrevexApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        final int networkType = telephonyManager.getNetworkType();

        // A connected Wi-Fi gives 9000; otherwise only the five 2G telephony types listed get
        // 15000, and every other mobile type, such as LTE, stays at 9000.
        long ms = 9000L;
        if (networkInfo.isConnected()) {
            ms = 9000L;
        } else {
            // 2G网络使用较长的超时
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    ms = 15000L;
                    break;
            }
        }

        return ms;
    }
}
