/*
 * Volley request that decodes the reply bytes into a string and hands it to the listener unparsed;
 * method, URL and body pass straight to NewcgRequest.
 */
package com.priderix.android.requestclient;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 一般请求 返回原始字符串，交给 NewcgListener 解析
 */
public class NewcgStringRequest extends NewcgRequest<String> {

    private static final String DEFAULT_CHARSET = "utf-8";

    public NewcgStringRequest(int method, String url, String requestBody,
                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Without a charset in Content-Type the body is read as UTF-8, not ISO-8859-1.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
        } catch (UnsupportedEncodingException e) {
            // Reached when the header names a charset the platform lacks; the bytes are then
            // decoded with the default charset, which is UTF-8 on Android.
            parsed = new String(response.data);
        }
        // The cache entry is built from the reply's cache headers, so Volley's caching follows
        // what the server sends.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
