/*
 * Volley retry policy whose default timeout comes from NetworkUtils.getTimeoutMs, 9000 ms or 15000
 * ms on a 2G link, with a backoff multiplier of 1.0.
 */
package com.jalrevex.math.api;

import com.jalrevex.math.util.NetworkUtils;

public class ApiRetryPolicy extends com.android.volley.DefaultRetryPolicy {
    public ApiRetryPolicy() {
        // Defaults to one retry.
        this((int) NetworkUtils.getTimeoutMs(), 1, 1.0f);
    }

    public ApiRetryPolicy(int maxRetry) {
        this((int) NetworkUtils.getTimeoutMs(), maxRetry, 1.0f);
    }

    /**
     * @param initialTimeoutMs    初始超时时间
     * @param maxNumRetries       最大失败重试次数
     * @param backoffMultiplier   后续重试的超时时间的计算因子
     */
    public ApiRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
