/*
 * Form POST request that submits an SMS verification code together with the phone number, the
 * previous number and the caller's coordinates, all fixed at construction.
 */
package com.jalrevex.math.api;

import com.android.volley.ResponseCallback;
import com.zyt.common.util.ParamsBuilder;

import java.util.Map;

class SmsCheckRequest extends ApiRequest {

    final ApiClient apiClient;
    final String phoneNumber;
    final String code;
    final double latitude;
    final double longitude;
    final String oldNumber;

    SmsCheckRequest(ApiClient apiClient, int method, String url, ResponseCallback listener,
                    String phoneNumber, String code, double latitude, double longitude, String oldNumber) {
        super(method, url, listener);

        this.apiClient = apiClient;
        this.phoneNumber = phoneNumber;
        this.code = code;
        this.latitude = latitude;
        this.longitude = longitude;
        this.oldNumber = oldNumber;
    }

    // 表单参数
    @Override
    protected Map getParams() {
        // Coordinates go out as Double.toString text, so 31.2 becomes "31.2" and 0 becomes "0.0";
        // old carries the previous number.
        return new ParamsBuilder().put("number", phoneNumber)
                .put("code", code)
                .put("latitude", String.valueOf(latitude))
                .put("longitude", String.valueOf(longitude))
                .put("old", oldNumber)
                .build();
    }
}
