/*
 * Blocking HTTP GET helper that sends the app's headers with fixed connect and read timeouts and
 * returns the body as an in-memory HttpEntity. All network I/O runs on the calling thread.
 */
package com.priderix.android.utility;

import com.priderix.android.app.TahoeMOAApplication;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class ConnectUtils {

    /**
     * GET with the app's request headers (token, client info); the whole body is read into the
     * returned entity. A reply other than 200 is thrown as an IOException.
     */
    public static HttpEntity getHttpEntity(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(BaseConstants.CON_TIME_OUT);
        conn.setReadTimeout(BaseConstants.READ_TIME_OUT);
        // Headers come from HttpUtils for the app context, and each one is set before the
        // connection opens.
        for (Map.Entry<String, String> header : HttpUtils.getHeaders(TahoeMOAApplication.getAppContext()).entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            // This call sends the request; any code other than 200 is thrown, including 204 or
            // 206.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
            // Takes the content type from the reply's header; without that header the entity has
            // no content type.
            entity.setContentType(conn.getContentType());
            return entity;
        } finally {
            // Disconnects in every case, including the thrown non-200 reply.
            conn.disconnect();
        }
    }
}
