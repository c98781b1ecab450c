/*
 * Handles the splash-config response. When result is positive and the server's version is newer
 * than the splash_version saved in shared preferences, it starts downloading that version's splash
 * image.
 */
package com.jalrevex.math.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.ResponseCallbackAdapter;
import com.jalrevex.math.JalrevexApplication;

import org.json.JSONObject;

/**
 * Listener for the splash-config response.
 */
final class SplashResponseListener extends ResponseCallbackAdapter {

    public void handleSplashConfig(JSONObject response) {
        super.onResponse(response);
        int result = response.optInt("result");
        if (result > 0) {
            String imageUrl = response.optString("splash");
            int remoteVersion = response.optInt("version");
            SharedPreferences prefs = JalrevexApplication.getInstance()
                    .getSharedPreferences("com.jalrevex.math", Context.MODE_PRIVATE);
            int currVersion = prefs.getInt("splash_version", 0);
            // A missing saved version counts as 0. For example, saved 3 and remote 4 starts a
            // download tagged "4", while equal versions do nothing.
            if (currVersion < remoteVersion) {
                new SplashImageDownloader()
                        .start(imageUrl, String.valueOf(remoteVersion));
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        handleSplashConfig((JSONObject) response);
    }

}
