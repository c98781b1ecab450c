/*
 * Turns a Volley network reply into a JSONObject and hands it to the caller's callback on
 * delivery. Parsing decodes the body with the charset named in the response headers and attaches
 * cache metadata from those headers. An unknown charset, or a body that is not a JSON object,
 * becomes a ParseError result instead of a success.
 */
package com.jalrevex.math.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ResponseCallback;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose reply is a JSON object. It is a GET unless another method is given; a subclass
 * sends its form parameters through getParams.
 */
class ApiRequest extends Request<JSONObject> {

    private final ResponseCallback listener;

    ApiRequest(String url, ResponseCallback listener) {
        this(Method.GET, url, listener);
    }

    ApiRequest(int method, String url, ResponseCallback listener) {
        super(method, url, listener);
        this.listener = listener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // HttpHeaderParser.parseCharset falls back to ISO-8859-1 when Content-Type names no
            // charset, so a UTF-8 body sent without one decodes wrongly.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void deliverResponse(JSONObject response) {
        // The callback passed to the superclass is also kept here, because deliverResponse must
        // pass it the parsed object.
        listener.onResponse(response);
    }
}
