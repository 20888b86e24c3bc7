/*
 * Sends advertisement GET requests through the shared Volley queue from HuaxiaBaseRequest, with no
 * body and with results routed to the caller's NewcgListener. One call fetches ad data under a
 * caller-chosen tag; the other two report a show or a click by appending the ad id to a base URL.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

/**
 * 广告 网络请求类
 */
public class ADimageRequest extends HuaxiaBaseRequest {

    private static final String TAG = "ADimageRequest";

    /**
     * 请求广告url
     *
     * @param TAG_REQUEST
     * @param listener
     */
    public void get(String TAG_REQUEST, NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.AD_URL,
                null,
                listener.SuccessListener(),
                listener.ErrorListener());
        // The tag lets cancelRequest(TAG_REQUEST) drop this fetch while it is still pending.
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }


    /**
     * 广告显示的记录的传输
     *
     * @param id
     * @param listener
     */
    public void adshowcount(int id, NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.AD_SHOWCOUNT_URl + id,
                null,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        // Added without a tag, so the tag-based cancel calls cannot remove it; the same holds for
        // adclicks.
        queue.add(request);
    }

    /**
     * 广告点击的记录的传输
     *
     * @param id
     * @param listener
     */
    public void adclicks(int id, NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.AD_CLICKS_URL + id,
                null,
                listener.SuccessListener(),
                listener.ErrorListener());
        queue.add(request);
    }
}
