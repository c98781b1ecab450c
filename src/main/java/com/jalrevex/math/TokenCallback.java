package com.jalrevex.math;

import android.content.SharedPreferences;

import com.android.volley.ResponseCallbackAdapter;

import org.json.JSONObject;

/**
 * Stores the token of a security/ocrtoken reply, {"result": token[, "uid": .., "session": ..]}, with
 * the time it was stored; uid and session are what uploads identify with. An error keeps the old
 * token.
 */
class TokenCallback extends ResponseCallbackAdapter<JSONObject> {

    final SharedPreferences prefs;

    TokenCallback(JalrevexApplication app, SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onResponse(JSONObject response) {
        // A missing result reads as an empty string, which leaves the stored token unchanged.
        String token = response.optString("result");
        if (token.length() == 0) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit().putString("token", token)
                .putLong("token_update_time", System.currentTimeMillis());
        // Uid and session are written only when present, so a reply without them keeps the
        // previous values.
        if (response.has("uid")) {
            editor.putString("uid", response.optString("uid"));
        }
        if (response.has("session")) {
            editor.putString("session", response.optString("session"));
        }
        // apply writes in the background and returns at once.
        editor.apply();
    }
}
