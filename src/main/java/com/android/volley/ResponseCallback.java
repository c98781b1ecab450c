package com.android.volley;

/**
 * One listener for both outcomes of a request: it is handed to a request as its response listener
 * and as its error listener.
 */
public interface ResponseCallback<T> extends Response.Listener<T>, Response.ErrorListener {
}
