/*
 * Issues two GETs on the shared queue: one loads the pending-items list, the other appends an id
 * to OADELETE_URL. Each uses its own tag constant, so the two can be cancelled separately.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

/**
 * 待办事项网络请求
 */

public class EndFlowRequest extends HuaxiaBaseRequest{

    private static final String TAG_REQUEST_GET = "EndFlowRequest";  //待办事项请求
    private static final String TAG_REQUEST_OADELETE = "OADELETERequest";  //OA查询删除请求



    /**
     * 获取待办事项
     *
     * @param listener
     */
    public void getEndFlow(NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.ENDFLOW_URL,
                null,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        // Only a cancel with this tag removes it; the delete call's tag leaves it alone.
        request.setTag(TAG_REQUEST_GET);
        queue.add(request);
    }

    /**
     * OA查询删除
     * @param listener
     */
    public void oaDelete(String mid,NewcgListener listener) {
        // The delete is sent as a GET with mid appended raw to the URL and no body.
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.OADELETE_URL + mid,
                null,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        request.setTag(TAG_REQUEST_OADELETE);
        queue.add(request);
    }

}
