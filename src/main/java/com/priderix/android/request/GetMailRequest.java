/*
 * Loads mail info with a bodyless GET to MAILREQUEST_URL on the shared queue, under a tag chosen
 * by the caller and answered through the caller's listener.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

/**
 * 移动邮箱广告提示
 */
public class GetMailRequest extends HuaxiaBaseRequest {

    /**
     * 获取邮件信息
     *
     * @param TAG_REQUEST
     * @param listener
     */
    public void get(String TAG_REQUEST, NewcgListener listener){
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.MAILREQUEST_URL,
                null,
                listener.SuccessListener(),
                listener.ErrorListener());
        // Pass the same tag to cancelRequest to stop it while pending.
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }
}
