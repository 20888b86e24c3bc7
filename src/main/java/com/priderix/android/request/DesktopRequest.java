/*
 * Fetches the main-screen data with a bodyless GET to DESKTOP_URL on the shared queue, tagged with
 * a caller-given value and reporting through the caller's listener.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

/**
 * 主界面 网络请求类
 */
public class DesktopRequest extends HuaxiaBaseRequest {

    private static final String TAG = "DesktopRequest";
    /**
     * 请求主界面url
     *
     * @param TAG_REQUEST
     * @param listener
     */
    public void get(String TAG_REQUEST, NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.DESKTOP_URL,
                null,
                listener.SuccessListener(),
                listener.ErrorListener());
        // The caller owns the tag and must pass the same string to cancelRequest to cancel it.
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

}
