package com.jalrevex.math.api;

import android.text.TextUtils;

import cn.homeworks.yscompany.R;

import com.android.volley.a.n;
import com.android.volley.a.q;
import com.android.volley.a.r;
import com.android.volley.u_2;
import com.android.volley.y;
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

    private final String baseUrl = "http://www.homework-app.example/";

    private final u_2 requestQueue;

    public static ApiClient getInstance() {
        return ApiClientHolder.instance;
    }

    ApiClient() {
        requestQueue = r.a(JalrevexApplication.getInstance());
    }

    public com.android.volley.r checkUpdate(final y listener) {
        final com.android.volley.r request = new n(baseUrl + "client/forceupdate", null, listener, listener).a(false)
                .a(new ApiRetryPolicy(0));

        return request;
    }

    public com.android.volley.r updateAccount(User user, y listener) {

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
            e.printStackTrace();
        }

        final com.android.volley.r request = new n(baseUrl + "account/update", params, listener, listener).a(false).c(true);

        return request;
    }

    public com.android.volley.r getSchoolList(String loc, int grade, y listener) {
        final com.android.volley.r request = new ApiGetRequest(baseUrl + "loc/school/" + loc + "?category=" + grade, listener)
                .a(false).c(true);

        return request;
    }

    public com.android.volley.r getProvinces(y listener) {

        final com.android.volley.r request = new ApiGetRequest(baseUrl + "loc/pro", listener).a(false).c(true);

        return request;
    }

    public com.android.volley.r getSplash(String splashId, y listener) {

        final com.android.volley.r request = new n(baseUrl + "app/splash/" + splashId, null, listener, listener).a(false)
                .a(new ApiRetryPolicy());

        return request;

    }

    public com.android.volley.r getOcrToken(String version, y listener) {

        final com.android.volley.r request = new n(baseUrl + "security/ocrtoken?id=YOUR_CLIENT_ID&sn=" + version, null, listener, listener);
        return request;
    }

    public com.android.volley.r getJyToken(String sn, y listener) throws JSONException {

        final JSONObject params = new JSONObject().put("sn", sn);
        final com.android.volley.r request = new n(baseUrl + "security/jytoken", params, listener, listener);
        return request;
    }

    public com.android.volley.r checkActivity(String phone, y listener) {
        final com.android.volley.r request = new ApiGetRequest(baseUrl + "activity/check/4?uid=" + phone, listener)
                .a(false).c(true);
        return request;
    }

    public com.android.volley.r sendSmsCode(String number, boolean change, y listener) {
        // 1 = POST
        final com.android.volley.r request = new SmsSendRequest(this, 1, baseUrl + "account/sms/send", listener, number, change);
        request.a(false).c(true);

        return request;
    }

    public com.android.volley.r checkSmsCode(String number, String code, double latitude, double longitude, String oldNumber, y listener) {
        // 1 = POST
        final com.android.volley.r request = new SmsCheckRequest(this, 1, baseUrl + "account/sms/check", listener, number, code,
                latitude, longitude, oldNumber);
        request.a(false).c(true);

        return request;
    }

    public com.android.volley.r fetchData(String url, y listener) {

        final com.android.volley.r request = new q(url, listener, listener).a(false)
                .a(new ApiRetryPolicy());

        return request;
    }

    public com.android.volley.r searchQuestions(String query, String difficulty, String filter, String region, int page, int size, y listener) {

        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ;
        }
        StringBuilder builder = new StringBuilder(baseUrl).append("api/search/filter?")
                .append("q=").append(query)
                .append("&pi=").append(page < 0 ? 1 : (page + 1))
                .append("&ps=").append(size <= 0 ? 10 : size)
                .append("&sid=99").append("&dt=1");


        if (!TextUtils.isEmpty(filter)) {
            builder.append("&gr=").append(filter);
        }

        if (!TextUtils.isEmpty(difficulty)) {
            builder.append("&gd=").append(difficulty);
        }

        if (!TextUtils.isEmpty(region)) {
            final String[] temp = region.split(",");
            if (temp.length == 2) {
                builder.append("&wcl=").append(temp[0]);
                builder.append("&wch=").append(temp[1]);
            }
        }

        builder.append("&clear=true").append("&v=2");

        final com.android.volley.r request = new n(builder.toString(), null, listener, listener)
                .a(false).c(true).a(new com.android.volley.f());
        return request;
    }

    public com.android.volley.r getCities(String provinceCode, y listener) {

        final com.android.volley.r request = new ApiGetRequest(baseUrl + "loc/city/" + provinceCode, listener)
                .a(false).c(true);

        return request;
    }

    public com.android.volley.r getAreas(String cityCode, y listener) {

        final com.android.volley.r request = new ApiGetRequest(baseUrl + "loc/area/" + cityCode, listener)
                .a(false).c(true);

        return request;
    }

    public com.android.volley.r reportEvent(JSONObject data, y listener) {
        return new n(baseUrl + "app/report", data, listener, listener).a(false).c(true);
    }

    public u_2 getRequestQueue() {
        return requestQueue;
    }
}
