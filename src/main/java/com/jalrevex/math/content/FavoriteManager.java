/*
 * Stores favourite questions in the favorite table, using the database directly instead of
 * AppProvider. Each successful add or remove is announced with a local broadcast. All reads go
 * through read, which turns rows back into Favorite objects and decodes options from a JSON array
 * string. The single instance is bound to the application context and created on the first
 * getInstance call.
 */
package com.jalrevex.math.content;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.module.Favorite;
import com.jalrevex.math.ui.FavoriteFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The favourites, kept in the app's database and looked up by their detail-page URL. Adding and
 * removing one tells FavoriteFragment through a local broadcast with the favourite in the extra
 * "favorite".
 */
public class FavoriteManager {

    private static FavoriteManager instance;

    private final Context context;

    private FavoriteManager(Context context) {
        this.context = context;
    }

    public static synchronized FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager(JalrevexApplication.getInstance());
        }
        return instance;
    }

    /**
     * The shared helper opens the database on first use and returns the same open connection on
     * later calls.
     */
    private SQLiteDatabase db() {
        return AppDatabase.getInstance(context).getWritableDatabase();
    }

    /**
     * One page, newest first: the favourites of a subject code ("" for all) with an id below lastId
     * (null for the first page).
     */
    public List<Favorite> getFavorites(String subjectCode, Long lastId, int limit) {
        List<String> args = new ArrayList<String>();
        String where = null;
        if (subjectCode != null && subjectCode.length() > 0) {
            where = "subject=?";
            args.add(subjectCode);
        }
        // Keyset paging: code "math" with lastId 40 gives subject=? AND _id<? with args ["math",
        // "40"]. With neither, where stays null and every row matches.
        if (lastId != null) {
            where = (where == null ? "" : where + " AND ") + "_id<?";
            args.add(String.valueOf(lastId));
        }
        // New rows get larger ids under AUTOINCREMENT, so passing the last returned id as the next
        // lastId does not bring rows added since into later pages.
        return read(db().query("favorite", null, where, args.toArray(new String[args.size()]),
                null, null, "_id DESC", String.valueOf(limit)));
    }

    /**
     * Null when the URL is not a favourite.
     */
    public Favorite getFavorite(String url) {
        List<Favorite> list = read(db().query("favorite", null, "url=?", new String[]{url}, null, null, null));
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean isFavorite(String url) {
        return getFavorite(url) != null;
    }

    /**
     * Stores the favourite (replacing one with the same URL) and gives it its id.
     */
    public boolean add(Favorite favorite) {
        ContentValues cv = new ContentValues();
        cv.put("url", favorite.entryId);
        cv.put("question", favorite.question);
        // A null list is stored as null rather than "[]", and read then leaves options null
        // instead of empty.
        cv.put("options", favorite.options == null ? null : new JSONArray(favorite.options).toString());
        cv.put("subject", favorite.subjectCode);
        cv.put("subject_id", favorite.subjectId);
        cv.put("time", favorite.timeMillis);
        // On a duplicate url, CONFLICT_REPLACE deletes the old row and inserts a new one, so
        // re-adding a URL gives it a new, larger id. A result of -1 means the insert failed.
        long id = db().insertWithOnConflict("favorite", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return false;
        }
        favorite.id = id;
        broadcast(FavoriteFragment.ACTION_ADD_FAVORITE, favorite);
        return true;
    }

    public boolean remove(String url) {
        Favorite favorite = getFavorite(url);
        // The row is read first so the broadcast carries the whole removed favourite. A missing
        // URL or zero deleted rows returns false with no broadcast.
        if (favorite == null || db().delete("favorite", "url=?", new String[]{url}) == 0) {
            return false;
        }
        broadcast(FavoriteFragment.ACTION_REMOVE_FAVORITE, favorite);
        return true;
    }

    private void broadcast(String action, Favorite favorite) {
        // Favorite is Serializable, so it is attached as a serializable extra.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtra("favorite", favorite));
    }

    /**
     * Closes the cursor on every path. A malformed options string ends reading at that row, and
     * only the favourites read before it are returned.
     */
    private static List<Favorite> read(Cursor c) {
        List<Favorite> list = new ArrayList<Favorite>();
        try {
            while (c.moveToNext()) {
                Favorite f = new Favorite();
                f.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                f.entryId = c.getString(c.getColumnIndexOrThrow("url"));
                f.question = c.getString(c.getColumnIndexOrThrow("question"));
                f.subjectCode = c.getString(c.getColumnIndexOrThrow("subject"));
                f.subjectId = c.getInt(c.getColumnIndexOrThrow("subject_id"));
                f.timeMillis = c.getLong(c.getColumnIndexOrThrow("time"));
                String options = c.getString(c.getColumnIndexOrThrow("options"));
                if (options != null) {
                    JSONArray array = new JSONArray(options);
                    f.options = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        f.options.add(array.getString(i));
                    }
                }
                list.add(f);
            }
        } catch (JSONException e) {
        } finally {
            c.close();
        }
        return list;
    }
}
