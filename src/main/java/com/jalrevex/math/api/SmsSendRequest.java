/*
 * Form POST request that asks the server to send an SMS code to a phone number, carrying the
 * change argument passed to ApiClient.sendSmsCode.
 */
package com.jalrevex.math.api;

import com.android.volley.ResponseCallback;
import com.zyt.common.util.ParamsBuilder;

import java.util.Map;

class SmsSendRequest extends ApiRequest {

    final ApiClient apiClient;
    final String phoneNumber;
    final boolean changeFlag;

    SmsSendRequest(ApiClient apiClient, int method, String url, ResponseCallback listener,
                   String phoneNumber, boolean changeFlag) {
        super(method, url, listener);

        this.apiClient = apiClient;
        this.phoneNumber = phoneNumber;
        this.changeFlag = changeFlag;
    }

    // 表单参数
    @Override
    protected Map getParams() {
        // The flag is sent as the text "true" or "false".
        return new ParamsBuilder().put("number", phoneNumber)
                .put("change", Boolean.valueOf(changeFlag).toString())
                .build();
    }
}
