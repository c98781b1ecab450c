// Stand-in for the Umeng feedback SDK's Conversation (no registry serves this API): the user's and
// the developer's replies are kept in the app's private storage, and addDevReply stands for the
// feedback server answering.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's feedback conversation, oldest reply first.
 */
public class Conversation {

    /**
     * Told on the main thread, after sync, of the developer's new replies and the user's replies
     * just sent.
     */
    public interface SyncListener {
        void onReceiveDevReply(List<Reply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    final Context context;

    public Conversation(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addUserReply(String content) {
        add(context, new Reply(Reply.TYPE_USER_REPLY, content, System.currentTimeMillis(), false));
    }

    /**
     * The feedback server's side: stores a developer's answer, handed to the app on its next sync.
     */
    public static void addDevReply(Context context, String content) {
        add(context, new Reply(Reply.TYPE_DEV_REPLY, content, System.currentTimeMillis(), false));
    }

    public List<Reply> getReplyList() {
        return load(context);
    }

    /**
     * Marks the user's new replies as sent and hands over the developer's undelivered replies,
     * then the sent ones, on the main thread.
     */
    public void sync(SyncListener listener) {
        new Handler(Looper.getMainLooper()).post(new SyncRunnable(this, listener));
    }

    static synchronized void add(Context context, Reply reply) {
        List<Reply> replies = load(context);
        replies.add(reply);
        save(context, replies);
    }

    static synchronized List<Reply> load(Context context) {
        List<Reply> replies = new ArrayList<Reply>();
        try {
            JSONArray array = new JSONArray(getStore(context).getString("replies", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                replies.add(new Reply(item.getString("type"), item.getString("content"),
                        item.getLong("time"), item.getBoolean("done")));
            }
        } catch (JSONException e) {
            // an unreadable store counts as empty
        }
        return replies;
    }

    static synchronized void save(Context context, List<Reply> replies) {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                array.put(new JSONObject().put("type", reply.type).put("content", reply.content)
                        .put("time", reply.time).put("done", reply.done));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        getStore(context).edit().putString("replies", array.toString()).apply();
    }

    private static SharedPreferences getStore(Context context) {
        return context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }
}
