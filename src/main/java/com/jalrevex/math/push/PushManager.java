/*
 * Stores push messages as rows of the "message" table in the shared app database, through one
 * process-wide instance. Each call fetches the writable database again from AppDatabase instead of
 * keeping it open here. save writes only title, content and time, and the read column is then used
 * by getUnreadCount, markAllRead and getMessages' callers: 0 means unread and 1 means read.
 * getMessages returns rows by descending _id, so the rows inserted last come first.
 */
package com.jalrevex.math.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.jalrevex.math.content.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages received, kept in the app's database until cleared; new ones are unread.
 */
public class PushManager {

    private static PushManager instance;

    private final Context context;

    private PushManager(Context context) {
        this.context = context;
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold an activity;
            // once the instance exists, the context passed to later calls is ignored.
            instance = new PushManager(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return AppDatabase.getInstance(context).getWritableDatabase();
    }

    public void save(PushMessage message) {
        ContentValues cv = new ContentValues();
        cv.put("title", message.getTitle());
        cv.put("content", message.getContent());
        cv.put("time", message.getTime());
        db().insert("message", null, cv);
    }

    public int getUnreadCount() {
        // Counts only rows whose read column is 0; the long count from queryNumEntries is narrowed
        // to int.
        return (int) DatabaseUtils.queryNumEntries(db(), "message", "read=0", null);
    }

    public void markAllRead() {
        ContentValues cv = new ContentValues();
        cv.put("read", 1);
        // Only rows still at read=0 are touched; the number of updated rows is not returned.
        db().update("message", cv, "read=0", null);
    }

    /**
     * A page (from 1) of messages, newest first; a non-empty filter keeps those whose title or
     * content contains it.
     */
    public List<PushMessage> getMessages(int page, int pageSize, String filter) {
        String where = null;
        String[] args = null;
        // A null or empty filter leaves both where and args null, so every row is eligible.
        if (filter != null && filter.length() > 0) {
            where = "title LIKE ? OR content LIKE ?";
            // The filter is bound as an argument inside a %…% pattern, so it matches anywhere in
            // the text; any % or _ in the filter still acts as a LIKE wildcard.
            args = new String[]{"%" + filter + "%", "%" + filter + "%"};
        }
        // The limit string is "offset,count": page 3 with pageSize 20 gives "40,20", the 41st to
        // 60th newest rows, and page 1 gives "0,20".
        Cursor c = db().query("message", null, where, args, null, null, "_id DESC",
                (page - 1) * pageSize + "," + pageSize);
        List<PushMessage> list = new ArrayList<PushMessage>();
        try {
            while (c.moveToNext()) {
                list.add(new PushMessage(c.getString(c.getColumnIndexOrThrow("title")),
                        c.getString(c.getColumnIndexOrThrow("content")), c.getString(c.getColumnIndexOrThrow("time"))));
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            c.close();
        }
        return list;
    }

    public void clearAll() {
        // Deletes every row, read or unread.
        db().delete("message", null, null);
    }
}
