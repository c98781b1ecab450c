package com.android.volley;

import com.android.volley.toolbox.StringRequest;

/**
 * A string request whose reply, once cached, stays fresh for a fixed lifetime whatever expiry the
 * server's cache headers give (a reply marked no-cache or no-store is not cached).
 */
public class CachedStringRequest extends StringRequest {

    /** Lifetime in milliseconds; 0 keeps the server's cache headers. */
    private long cacheLifetime;

    /**
     * The listener is passed both as the success listener and as the error listener, so one
     * callback receives either outcome.
     */
    public CachedStringRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * A value of 0 or below leaves the server's expiry as it is, because the override only applies
     * above 0.
     */
    public CachedStringRequest setCacheLifetime(long cacheLifetime) {
        this.cacheLifetime = cacheLifetime;
        return this;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result = super.parseNetworkResponse(response);
        // cacheEntry is null when the reply must not be cached, so nothing is stored to extend.
        if (cacheLifetime > 0 && result.cacheEntry != null) {
            // Lifetime is counted from parse time. For example, 60000 keeps the reply fresh for
            // one minute after it arrives.
            result.cacheEntry.softTtl = System.currentTimeMillis() + cacheLifetime;
            // With ttl equal to softTtl there is no stale-but-usable phase: once the lifetime
            // passes, the reply is fetched again before it is delivered.
            result.cacheEntry.ttl = result.cacheEntry.softTtl;
        }
        return result;
    }
}
