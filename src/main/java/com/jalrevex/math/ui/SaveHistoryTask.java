/*
 * Background task that saves a result page as a history record. It pulls the search key and type
 * from a hidden div in the page HTML. It then updates the history row with the same image URL, or
 * inserts a new row when there is none.
 */
package com.jalrevex.math.ui;

import android.database.Cursor;

import com.jalrevex.math.JalrevexApplication;
import com.jalrevex.math.content.HistoryTable;
import com.jalrevex.math.module.History;
import com.jalrevex.math.module.HistoryType;
import com.zyt.common.content.BaseAsyncTask;

class SaveHistoryTask extends BaseAsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... params) {
        // The params must be html, srcUrl, an Integer subject id and extra, in that order. A wrong
        // type throws ClassCastException, and a null subject Integer throws on unboxing.
        String html = (String) params[0];
        String srcUrl = (String) params[1];
        int subjectId = (Integer) params[2];
        String extra = (String) params[3];
        String searchKey = "";
        int searchType = 0;

        String stag = "<div id=\"client_data\" style=\"display:none\">";
        String etag = "</div>";

        // A page without the hidden div, or with no closing tag after it, gives no key and type.
        int start = html.indexOf(stag);
        int si = start + stag.length();
        int ei = start < 0 ? -1 : html.indexOf(etag, si);
        String keys = ei < 0 ? "" : html.substring(si, ei).trim();
        // Example: div content " x+1&&&2 " trims to "x+1&&&2", which gives key "x+1" and type 2.
        String[] clientData = keys.split("&&&");

        try {
            // searchKey is assigned before the type is parsed. Content without "&&&" keeps its
            // key, while the type stays 0 because clientData[1] does not exist.
            searchKey = clientData[0];
            searchType = Integer.parseInt(clientData[1]);

            // 类型为2的结果记为科目16
            if (searchType == 2) {
                subjectId = 16;
            }

        } catch (Exception e) {

        }

        // Only &lt; and &gt; are unescaped; other entities stay as written.
        searchKey = searchKey.replace("&lt;", "<").replace("&gt;", ">");

        History histroy = new History(2, searchKey, srcUrl, extra, 0,
                System.currentTimeMillis(), subjectId, HistoryType.fromCode(searchType));

        // Matching on img_url makes srcUrl the record's identity, so saving the same URL again
        // overwrites that row instead of adding a new one.
        Cursor c = JalrevexApplication.getInstance().getContentResolver().query(HistoryTable.CONTENT_URI, null,
                "img_url=?",
                new String[]{srcUrl}, null);
        if (c.getCount() > 0) {
            JalrevexApplication.getInstance().getContentResolver().update(HistoryTable.CONTENT_URI, histroy.toContentValues(),
                    "img_url=?",
                    new String[]{srcUrl});
        } else {
            JalrevexApplication.getInstance().getContentResolver().insert(HistoryTable.CONTENT_URI, histroy.toContentValues());
        }
        // The cursor is closed only after the update or insert, since its count picked the branch.
        c.close();

        return null;
    }
}
