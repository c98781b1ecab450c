package com.jalrevex.math.analysis.record;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One link of the daily report's chain. It keeps its values in the report's JSON object under its
 * own name, then hands on to the record it wraps.
 */
public abstract class RecordSink {

    private final String name;
    private final RecordSink inner;
    private JSONObject values = new JSONObject();

    RecordSink(String name, RecordSink inner) {
        this.name = name;
        this.inner = inner;
    }

    public synchronized void writeTo(JSONObject root) throws JSONException {
        // Each link writes its own key before its inner link's, so if two links shared a name, the
        // inner link's values would win.
        root.put(name, values);
        if (inner != null) {
            inner.writeTo(root);
        }
    }

    /**
     * A null root (no report saved yet today) starts every record empty.
     */
    public synchronized void readFrom(JSONObject root) throws JSONException {
        JSONObject saved = root == null ? null : root.optJSONObject(name);
        // A saved entry that is not a JSON object is treated as missing and starts empty.
        values = saved != null ? saved : new JSONObject();
        if (inner != null) {
            inner.readFrom(root);
        }
    }

    synchronized void count(String key) {
        try {
            // optInt gives 0 for a missing key, so the first count stores 1.
            values.put(key, values.optInt(key) + 1);
        } catch (JSONException ignored) {
        }
    }

    synchronized void set(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Appends one event, the given values in order, to the list under key.
     */
    synchronized void add(String key, Object... event) {
        JSONArray events = values.optJSONArray(key);
        // A new list is stored first, and the event is then appended to that same list.
        if (events == null) {
            events = new JSONArray();
            set(key, events);
        }
        JSONArray entry = new JSONArray();
        for (Object value : event) {
            entry.put(value);
        }
        events.put(entry);
    }
}
