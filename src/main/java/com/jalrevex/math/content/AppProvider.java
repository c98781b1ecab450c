/*
 * Exposes the user and history tables of AppDatabase to content resolvers. Each operation maps the
 * URI's first path segment to a table name and rejects any other name. An optional second segment
 * becomes an _id condition merged into the caller's selection and arguments. Writes go to the
 * writable database and then notify the table's base URI, and query cursors register for
 * notifications on the URI they were queried with.
 */
package com.jalrevex.math.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * The provider of UserTable (the user row) and HistoryTable: content://AUTHORITY/user and
 * /history, each optionally followed by a row id. Observers of a table's CONTENT_URI are notified
 * after each write to it.
 */
public class AppProvider extends ContentProvider {

    public static final String AUTHORITY = "com.jalrevex.math.content";

    private AppDatabase database;

    @Override
    public boolean onCreate() {
        database = AppDatabase.getInstance(getContext());
        return true;
    }

    /**
     * The segment is passed directly to SQL as the table name, so this check on the two names is
     * what limits the tables a URI can reach.
     */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String table = segments.isEmpty() ? null : segments.get(0);
        if (!"user".equals(table) && !"history".equals(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    /**
     * A row id in the URI is added to the selection as a parameter.
     */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // Example: /user/0 with selection "role=?" gives "_id=? AND (role=?)". The parentheses
        // keep an OR in the caller's selection from bypassing the id condition.
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] args) {
        if (uri.getPathSegments().size() < 2) {
            return args;
        }
        // The id goes first to match the leading _id=? placeholder; /user/0 with args ["x"] gives
        // ["0", "x"].
        String[] all = new String[args == null ? 1 : args.length + 1];
        all[0] = uri.getPathSegments().get(1);
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    private Uri notifyChange(String table) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + table);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = database.getWritableDatabase().insert(table, null, values);
        // A failed insert returns id -1, which gives null and sends no notification. Otherwise the
        // row URI is the base URI returned by notifyChange plus the new id.
        return id < 0 ? null : Uri.withAppendedPath(notifyChange(table), String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        int count = database.getWritableDatabase().delete(table, where(uri, selection), whereArgs(uri, selectionArgs));
        // Observers are notified even when no row matched the selection.
        notifyChange(table);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        int count = database.getWritableDatabase().update(table, values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        notifyChange(table);
        return count;
    }
}
