package com.jalrevex.math.module;

import android.content.ContentValues;

/**
 * One search in the history: a keyword search (searchType 1) or a photo search (searchType 2).
 */
public class History {

    public final int searchType;
    public final String keyword;
    /**
     * The local path of the photo.
     */
    public final String imgUrl;
    /**
     * The URL of the uploaded photo.
     */
    public final String imgRawUrl;
    public final int language;
    public final long time;
    public final int subject;
    public final HistoryType type;

    public History(int searchType, String keyword, String imgUrl, String imgRawUrl, int language, long time,
                   int subject, HistoryType type) {
        this.searchType = searchType;
        this.keyword = keyword;
        this.imgUrl = imgUrl;
        this.imgRawUrl = imgRawUrl;
        this.language = language;
        this.time = time;
        this.subject = subject;
        this.type = type;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // These column names must match the history table created in AppDatabase.onCreate.
        cv.put("search_type", searchType);
        cv.put("keyword", keyword);
        cv.put("img_url", imgUrl);
        cv.put("img_raw_url", imgRawUrl);
        cv.put("language", language);
        cv.put("time", time);
        cv.put("subject", subject);
        // The type is stored by its code; read it back with HistoryType.fromCode.
        cv.put("type", type.code);
        return cv;
    }
}
