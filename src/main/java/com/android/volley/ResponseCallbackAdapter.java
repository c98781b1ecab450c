package com.android.volley;

/**
 * A {@link ResponseCallback} whose methods do nothing, so a subclass overrides only the outcome it
 * needs and may still call through super.
 */
public class ResponseCallbackAdapter<T> implements ResponseCallback<T> {

    @Override
    public void onResponse(T response) {
    }

    /**
     * An ignored error means a failed request ends without notice.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
