/*
 * Posts a Weibo status with an image URL to the upload_url_text endpoint. uploadUrlText checks the
 * token on the caller's thread, then a new thread form-encodes the parameters, sends one POST,
 * reads the whole reply and hands it to the listener. Any failure reaches the listener as a
 * WeiboException that carries no detail.
 */
package com.ralnozo.ecloud.ec.share.sinaapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * 微博 statuses 接口：发一条带网络图片的微博
 */
public class StatusesAPI {
    private static final String UPLOAD_URL_TEXT = "https://api.weibo.com/2/statuses/upload_url_text.json";

    private Oauth2AccessToken accessToken;

    public StatusesAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 在后台线程发出，结果交给 listener（也在后台线程）；Token 不可用时直接报 onWeiboException。
     * picId、lat、lon 为 null 时不传。
     */
    public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon,
            final RequestListener listener) {
        // An invalid session is reported synchronously on the calling thread, and no request or
        // thread is started.
        if (!accessToken.isSessionValid()) {
            listener.onWeiboException(new WeiboException());
            return;
        }
        // Built before the thread starts, so the worker reads fixed name/value pairs in this
        // order.
        final String[][] params = { { "access_token", accessToken.getToken() }, { "status", status },
                { "url", imageUrl }, { "pic_id", picId }, { "lat", lat }, { "long", lon } };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder form = new StringBuilder();
                    for (String[] param : params) {
                        // Any pair whose value is null is left out, not only the optional ones.
                        // Values are URL-encoded as UTF-8, so status "hi there" becomes
                        // status=hi+there, and pairs are joined with '&'.
                        if (param[1] != null) {
                            form.append(form.length() > 0 ? "&" : "").append(param[0]).append('=')
                                    .append(URLEncoder.encode(param[1], "UTF-8"));
                        }
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL_TEXT).openConnection();
                    String response;
                    try {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        try {
                            out.write(form.toString().getBytes("UTF-8"));
                        } finally {
                            out.close();
                        }
                        // Any status other than 200 ends the call with onWeiboException, and no
                        // body is read.
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            conn.disconnect();
                            listener.onWeiboException(new WeiboException());
                            return;
                        }
                        InputStream in = conn.getInputStream();
                        try {
                            // The \A delimiter matches only at the start of input, so next()
                            // returns the whole body as one token; an empty body gives an empty
                            // response string.
                            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                            response = scanner.hasNext() ? scanner.next() : "";
                        } finally {
                            in.close();
                        }
                    } finally {
                        // Runs on every exit from the inner try, including exceptions, so the
                        // connection is always released.
                        conn.disconnect();
                    }
                    listener.onComplete(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onWeiboException(new WeiboException());
                }
            }
        }).start();
    }
}
