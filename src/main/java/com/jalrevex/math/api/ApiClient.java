/*
 * Builds configured Volley requests for the app's backend, one method per endpoint, each joining
 * the fixed baseUrl with a path and query values. Each method only creates, configures and returns
 * the Request; none of them adds it to requestQueue, which the constructor creates from the
 * application context and getRequestQueue hands out. The same ResponseCallback object is passed as
 * both the success and the error listener. Most requests turn response caching off, but
 * getOcrToken and getJyToken leave it at the request's default.
 */
package com.jalrevex.math.api;

import android.text.TextUtils;

import cn.homeworks.yscompany.R;

import com.android.volley.CachedStringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseCallback;
import com.android.volley.setup.RequestQueueFactory;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.module.User;
import com.zyt.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求专区Api Client
 */
public class ApiClient {

    /**
     * Every endpoint URL starts with this prefix, so the paths appended below carry no leading
     * slash.
     */
    private final String baseUrl = "https://www.homework-app.example/";

    /**
     * One queue per ApiClient, created once in the constructor; getInstance returns the instance
     * kept in ApiClientHolder.
     */
    private final RequestQueue requestQueue;

    public static ApiClient getInstance() {
        return ApiClientHolder.instance;
    }

    /**
     * Package-private, so code outside this package gets the client through getInstance.
     */
    ApiClient() {
        requestQueue = RequestQueueFactory.newRequestQueue(JalrevexApplication.getInstance());
    }

    public Request checkUpdate(final ResponseCallback listener) {
        // ApiRetryPolicy(0) keeps the network-dependent timeout but allows no retry, so a slow
        // update check fails after a single attempt.
        final Request request = new JsonObjectRequest(baseUrl + "client/forceupdate", null, listener, listener).setShouldCache(false)
                .setRetryPolicy(new ApiRetryPolicy(0));

        return request;
    }

    public Request updateAccount(User user, ResponseCallback listener) {

        // Every field goes through StringUtils.orDefault with the localized no_choose text as its
        // default value, except avatar, whose default is an empty string.
        final String nc = JalrevexApplication.getInstance().getResources().getString(R.string.no_choose);
        final JSONObject params = new JSONObject();
        try {
            params.put("phoneNumber", StringUtils.orDefault(user.phoneNumber, nc))
                    .put("userNickName", StringUtils.orDefault(user.nickName, nc))
                    .put("province", StringUtils.orDefault(user.province, nc))
                    .put("city", StringUtils.orDefault(user.city, nc))
                    .put("district", StringUtils.orDefault(user.district, nc))
                    .put("school", StringUtils.orDefault(user.school, nc))
                    .put("gender", StringUtils.orDefault(user.gender, nc))
                    .put("email", StringUtils.orDefault(user.email, nc))
                    .put("grade", StringUtils.orDefault(user.grade, nc))
                    .put("avatar", StringUtils.orDefault(user.avatar, ""))
                    .put("areaCode", StringUtils.orDefault(user.areaCode, nc))
                    .put("birthday", StringUtils.orDefault(user.birthday, nc));
        } catch (JSONException e) {
            // A JSONException is only logged; the request is still built with whatever fields were
            // put before the failure.
            e.printStackTrace();
        }

        final Request request = new JsonObjectRequest(baseUrl + "account/update", params, listener, listener).setShouldCache(false);

        return request;
    }

    public Request getSchoolList(String loc, int category, ResponseCallback listener) {
        // loc and category are joined as given, so loc "110101" and category 2 give
        // loc/school/110101?category=2.
        final Request request = new ApiRequest(baseUrl + "loc/school/" + loc + "?category=" + category, listener)
                .setShouldCache(false);

        return request;
    }

    public Request getProvinces(ResponseCallback listener) {

        final Request request = new ApiRequest(baseUrl + "loc/pro", listener).setShouldCache(false);

        return request;
    }

    public Request getSplash(String splashId, ResponseCallback listener) {

        // The no-argument ApiRetryPolicy allows one retry at the network-dependent timeout.
        final Request request = new JsonObjectRequest(baseUrl + "app/splash/" + splashId, null, listener, listener).setShouldCache(false)
                .setRetryPolicy(new ApiRetryPolicy());

        return request;

    }

    public Request getOcrToken(String deviceId, ResponseCallback listener) {

        // deviceId is appended as the sn query value after the fixed id parameter.
        final Request request = new JsonObjectRequest(baseUrl + "security/ocrtoken?id=YOUR_CLIENT_ID&sn=" + deviceId, null, listener, listener);
        return request;
    }

    public Request getJyToken(String sn, ResponseCallback listener) throws JSONException {

        // sn travels in the JSON body rather than the URL; JSONObject.put is why this method
        // declares JSONException.
        final JSONObject params = new JSONObject().put("sn", sn);
        final Request request = new JsonObjectRequest(baseUrl + "security/jytoken", params, listener, listener);
        return request;
    }

    public Request checkActivity(String phone, ResponseCallback listener) {
        // The phone number is sent as the uid query value of a fixed activity path.
        final Request request = new ApiRequest(baseUrl + "activity/check/4?uid=" + phone, listener)
                .setShouldCache(false);
        return request;
    }

    public Request sendSmsCode(String number, boolean change, ResponseCallback listener) {
        // The number and change flag are not in the URL; SmsSendRequest sends them as form
        // parameters from its getParams.
        final Request request = new SmsSendRequest(this, Request.Method.POST, baseUrl + "account/sms/send", listener, number, change);
        request.setShouldCache(false);

        return request;
    }

    public Request checkSmsCode(String number, String code, double latitude, double longitude, String oldNumber, ResponseCallback listener) {
        // Number, code, coordinates and old number go out as form parameters built by
        // SmsCheckRequest.getParams, not in the URL.
        final Request request = new SmsCheckRequest(this, Request.Method.POST, baseUrl + "account/sms/check", listener, number, code,
                latitude, longitude, oldNumber);
        request.setShouldCache(false);

        return request;
    }

    public CachedStringRequest fetchData(String url, ResponseCallback listener) {

        // Takes a complete URL rather than a path under baseUrl, and returns the concrete
        // CachedStringRequest type.
        final CachedStringRequest request = new CachedStringRequest(url, listener, listener);
        request.setShouldCache(false)
                .setRetryPolicy(new ApiRetryPolicy());

        return request;
    }

    public Request searchCompositions(String query, String grade, String subject, String words, int page, int size, ResponseCallback listener) {

        try {
            // Java always supports UTF-8, so the catch below is not reached in practice and the
            // query goes out percent-encoded.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ;
        }
        // page is zero-based: page 0 gives pi=1, page 2 gives pi=3, and any negative page gives
        // pi=1; a size of 0 or less becomes ps=10. sid=99 and dt=1 are always sent.
        StringBuilder builder = new StringBuilder(baseUrl).append("api/search/filter?")
                .append("q=").append(query)
                .append("&pi=").append(page < 0 ? 1 : (page + 1))
                .append("&ps=").append(size <= 0 ? 10 : size)
                .append("&sid=99").append("&dt=1");


        // subject goes into gr and grade into gd; a null or empty value leaves its parameter out.
        if (!TextUtils.isEmpty(subject)) {
            builder.append("&gr=").append(subject);
        }

        if (!TextUtils.isEmpty(grade)) {
            builder.append("&gd=").append(grade);
        }

        // words must be a low,high pair: "300,500" gives wcl=300&wch=500, while a value with one
        // or three parts adds neither bound.
        if (!TextUtils.isEmpty(words)) {
            final String[] temp = words.split(",");
            if (temp.length == 2) {
                builder.append("&wcl=").append(temp[0]);
                builder.append("&wch=").append(temp[1]);
            }
        }

        builder.append("&clear=true").append("&v=2");

        // Uses the stock DefaultRetryPolicy instead of ApiRetryPolicy, so this timeout does not
        // follow the network type.
        final Request request = new JsonObjectRequest(builder.toString(), null, listener, listener)
                .setShouldCache(false).setRetryPolicy(new DefaultRetryPolicy());
        return request;
    }

    public Request getCities(String provinceCode, ResponseCallback listener) {

        final Request request = new ApiRequest(baseUrl + "loc/city/" + provinceCode, listener)
                .setShouldCache(false);

        return request;
    }

    public Request getAreas(String cityCode, ResponseCallback listener) {

        final Request request = new ApiRequest(baseUrl + "loc/area/" + cityCode, listener)
                .setShouldCache(false);

        return request;
    }

    public Request reportEvent(JSONObject data, ResponseCallback listener) {
        // The caller's JSONObject is passed straight through as the request body.
        return new JsonObjectRequest(baseUrl + "app/report", data, listener, listener).setShouldCache(false);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
