/*
 * Volley request that yields a JSONObject. parseNetworkResponse decodes the raw body bytes as
 * UTF-8 whatever the headers say, parses the text into a JSONObject and builds the cache entry
 * from the response headers. Body text that is not valid JSON becomes a ParseError, which Volley
 * passes to the error listener instead of the success listener.
 */
package com.renrifen.driving.personal.edition.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 返回 JSONObject 的请求。与 Volley 的 JsonObjectRequest 不同，响应体总是按 UTF-8 解码
 * （服务器返回中文，但不一定在 Content-Type 里带 charset）。
 */
public class JSONObjectRequest extends JsonObjectRequest {

    private static final String CHARSET = "UTF-8";

    public JSONObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        // Request building, headers and the JSON body sent are all left to JsonObjectRequest; only
        // response parsing is changed.
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is a charset every Java platform must support, so the
            // UnsupportedEncodingException branch is not expected to run.
            String jsonString = new String(response.data, CHARSET);
            // parseCacheHeaders lets Volley cache the response according to its HTTP cache
            // headers, just as the parent class does.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
