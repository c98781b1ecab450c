/*
 * Handles the server's version list after an update check. It saves the check time in the
 * activity's preferences, then decides whether the version in the update response applies to this
 * build's channel. The answer sets the drawer's update dot, and when it is true,
 * ShowUpdateDialogRunnable is posted on the activity's handler. A response that fails to parse is
 * ignored after the time is saved, and the dot stays as it was.
 */
package com.jalrevex.math.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalrevex.math.JalrevexApplication;
import com.umeng.update.UpdateResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateCheckListener extends com.android.volley.ResponseCallbackAdapter<JSONObject> {
    final MainActivity activity;
    final UpdateResponse updateResponse;

    UpdateCheckListener(MainActivity activity, UpdateResponse updateResponse) {
        this.activity = activity;
        this.updateResponse = updateResponse;
    }

    @Override
    public void onResponse(JSONObject response) {
        super.onResponse(response);

        long currentTime = System.currentTimeMillis();

        SharedPreferences preferences = activity.getPreferences();
        // Saved before parsing, so even a response that fails to parse counts as a completed
        // check.
        preferences.edit().putLong("umeng_update_time", currentTime).apply();

        String current_version = updateResponse.version;
        String channel = JalrevexApplication.getInstance().getChannel();

        try {
            boolean result = isVersionSupported(response, current_version, channel);

            activity.drawerFragment.setUpdateDot(result);

            // The dialog is posted through the activity's handler rather than shown inside this callback.
            if (result) {
                activity.handler.post(new ShowUpdateDialogRunnable(this));
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Only the first entry whose version equals current_version is checked, and later duplicates
     * are never reached. An empty channels value accepts every channel. Otherwise channel must
     * equal one comma-separated item exactly: "a,b" accepts "b", but "a, b" does not, because its
     * second item is " b". A list with no matching version returns false.
     */
    boolean isVersionSupported(JSONObject response, String current_version, String channel) throws JSONException {
        String versions = response.getString("versions");
        JSONArray jsonArray = new JSONArray(versions);
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String version = jsonObject.optString("version");

            if (!TextUtils.isEmpty(version) && version.equals(current_version)) {
                String _channels = jsonObject.optString("channels");

                if (!TextUtils.isEmpty(_channels)) {
                    String[] parts = _channels.split(",");

                    for (String item : parts) {
                        if (channel.equals(item)) {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }
        }

        return false;
    }
}
