/*
 * Sends two contact-directory GETs on the shared queue: one appends a caller string to the
 * ISALL_URL base, the other requests VERSIONNUM_URL as is.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

public class ContactAllRequest extends HuaxiaBaseRequest {

    /**
     * Both methods tag with this one value, so a cancel by it drops either or both pending calls.
     */
    private static final String TAG_REQUEST_GET = "ContactAllRequest";

    /**
     * 通讯录最后更新时间与当前时间比较
     *
     * @param s
     * @param listener
     */
    public void isAll(String s,NewcgListener listener) {
        // s goes onto the URL as given, with no encoding or separator added here.
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.ISALL_URL + s,
                null,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        request.setTag(TAG_REQUEST_GET);
        queue.add(request);
    }

    /**
     * 通讯录更新数据量
     * @param listener
     */
    public void versionnum(NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.VERSIONNUM_URL,
                null,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        request.setTag(TAG_REQUEST_GET);
        queue.add(request);
    }


}
