/*
 * Fetches anniversary data with a bodyless GET on the shared queue, tagged with the public TAG
 * constant so other code can cancel it via cancelRequest(TAG).
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

/**
 * 类： 周年庆
 */
public class AnniversaryRequest extends HuaxiaBaseRequest {
    public final static String TAG = "AnniversaryRequest";
    /**
     * 请求周年庆数据
     *
     * @param listener
     */
    public void getAnniversary(NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.ANNIVERSARY_URL,
                null,
                listener.SuccessListener(),
                listener.ErrorListener());
        // Every call shares this one tag, so cancelling it drops all pending anniversary fetches
        // at once.
        request.setTag(TAG);
        queue.add(request);
    }

}
