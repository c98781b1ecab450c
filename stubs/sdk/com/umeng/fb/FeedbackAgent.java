// Stand-in for the Umeng feedback SDK's FeedbackAgent (no registry serves this API): the
// conversation and the user's contact live in the app's private storage; there is no server.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Entry to the app's feedback conversation and the contact sent with it.
 */
public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }

    /**
     * The contact saved before, or null when none was saved.
     */
    public UserInfo getUserInfo() {
        String json = getStore().getString("contact", null);
        if (json == null) {
            return null;
        }
        Map<String, String> contact = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                contact.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.setContact(contact);
        return info;
    }

    public void setUserInfo(UserInfo info) {
        Map<String, String> contact = info.getContact();
        String json = contact == null ? null : new JSONObject(contact).toString();
        getStore().edit().putString("contact", json).apply();
    }

    private SharedPreferences getStore() {
        return context.getSharedPreferences("umeng_feedback_user", Context.MODE_PRIVATE);
    }
}
