/*
 * Queries the history table through the content resolver in the background, newest first, and
 * turns each row into a History. It stops early when cancelled. On the result it replaces the
 * fragment's shared list and refreshes its adapter. It then switches the content view between
 * empty and content and marks the fragment as loaded. A null keyword loads every row;
 * HistoryLoader sets a keyword to get a filtered load.
 */
package com.jalrevex.math.ui;

import android.database.Cursor;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.content.HistoryTable;
import com.jalrevex.math.module.History;
import com.jalrevex.math.module.HistoryType;
import com.zyt.common.content.BaseAsyncTask;
import com.zyt.common.util.ListUtils;

import java.util.List;

/**
 * Loads the history rows, newest first, into the fragment's list; with a keyword only the rows
 * whose keyword contains it.
 */
class HistoryTask extends BaseAsyncTask<Void, Void, List<History>> {

    final HistoryFragment fragment;
    String keyword;

    HistoryTask(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<History> doInBackground(Void... params) {
        List<History> result = ListUtils.newArrayList();
        // The keyword goes in as a selection argument and is wrapped in % on both sides for a
        // substring match, so "abc" becomes "%abc%".
        String selection = keyword == null ? null : "keyword LIKE ?";
        String[] args = keyword == null ? null : new String[]{"%" + keyword + "%"};
        Cursor c = JalrevexApplication.getInstance().getContentResolver().query(HistoryTable.CONTENT_URI, null,
                selection, args, "time DESC");
        // A null cursor leaves the result empty, which then shows the empty view.
        if (c != null) {
            // Cancellation is checked before each row, so a cancelled load returns only the rows
            // read so far.
            while (c.moveToNext() && !isCancelled()) {
                result.add(new History(c.getInt(c.getColumnIndex("search_type")),
                        c.getString(c.getColumnIndex("keyword")),
                        c.getString(c.getColumnIndex("img_url")),
                        c.getString(c.getColumnIndex("img_raw_url")),
                        c.getInt(c.getColumnIndex("language")),
                        c.getLong(c.getColumnIndex("time")),
                        c.getInt(c.getColumnIndex("subject")),
                        HistoryType.fromCode(c.getInt(c.getColumnIndex("type")))));
            }
            c.close();
        }
        return result;
    }

    @Override
    protected void onResult(List<History> result) {
        super.onResult(result);
        // A full reload does not replace the list while a keyword filter is shown.
        if (keyword == null && fragment.searching) {
            return;
        }
        // The same list object is cleared and refilled, so the adapter, which reads this list
        // directly, keeps seeing it.
        fragment.histories.clear();
        fragment.histories.addAll(result);
        fragment.historyAdapter.notifyDataSetChanged();
        if (fragment.histories.isEmpty()) {
            fragment.contentView.showEmpty();
        } else {
            fragment.contentView.showContent();
        }
        fragment.loaded = true;
    }
}
