package com.jalrevex.math.module;

import org.json.JSONObject;

/**
 * One composition of a search reply's "Data" array: keys title, url, content, grade, subject and
 * words.
 */
public class Composition {

    public final String title;
    /**
     * The detail page's URL.
     */
    public final String srcUrl;
    public final String content;
    public final String grade;
    public final String subject;
    public final String words;

    public Composition(JSONObject json) {
        // A missing key gives an empty string, so none of these fields is null.
        title = json.optString("title");
        srcUrl = json.optString("url");
        content = json.optString("content");
        grade = json.optString("grade");
        subject = json.optString("subject");
        words = json.optString("words");
    }
}
