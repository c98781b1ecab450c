/*
 * Opens one shared SQLite database file at schema version 1. When the file is first created, it
 * makes four tables: user, whose text columns follow User.getProjection(), history, favorite with
 * a unique url, and message.
 */
package com.jalrevex.math.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrevex.math.module.User;

/**
 * The app's SQLite database: the user row (table user), the search history, the favourites and the
 * push messages.
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static AppDatabase instance;

    private AppDatabase(Context context) {
        super(context, "jalrevex.db", null, 1);
    }

    /**
     * Synchronised lazy creation keeps one helper per process. Only the application context is
     * stored, so an activity passed in is not held.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns are taken from User.getProjection() only when the database is created, so an
        // existing database keeps the user columns it was first built with.
        StringBuilder user = new StringBuilder("CREATE TABLE user (_id INTEGER PRIMARY KEY");
        for (String column : User.getProjection()) {
            user.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(user.append(")").toString());
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, search_type INTEGER, keyword TEXT,"
                + " img_url TEXT, img_raw_url TEXT, language INTEGER, time INTEGER, subject INTEGER, type INTEGER)");
        // UNIQUE on url lets FavoriteManager's insertWithOnConflict replace the favourite with the
        // same URL instead of adding a second row.
        db.execSQL("CREATE TABLE favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, question TEXT,"
                + " options TEXT, subject TEXT, subject_id INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT,"
                + " time TEXT, read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
