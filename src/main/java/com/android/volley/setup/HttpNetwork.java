package com.android.volley.setup;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;

import java.net.HttpURLConnection;
import java.util.Collections;

/**
 * The queue's network. HTTP and HTTPS requests go over the stack; any other source, such as the
 * file path or resource id of an image request, never goes over HTTP: it gets an empty reply at
 * once, and the request decodes its source itself.
 */
class HttpNetwork extends BasicNetwork {

    /**
     * @param stack The stack that performs HTTP requests
     * @param diskCache The queue's disk cache; cached replies reach this network through each
     *                  request's cache entry, so it is not kept here
     */
    HttpNetwork(HttpStack stack, DiskBasedCache diskCache) {
        // diskCache is not kept; cached data comes through each request's cache entry.
        super(stack);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        String url = request.getUrl();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return super.performRequest(request);
        }
        // The reply is status 200 with an empty body, no headers, and not-modified false. Caching
        // and parsing see it as a normal empty success.
        return new NetworkResponse(HttpURLConnection.HTTP_OK, new byte[0],
                Collections.<String, String>emptyMap(), false);
    }
}
