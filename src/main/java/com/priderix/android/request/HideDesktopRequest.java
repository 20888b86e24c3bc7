/*
 * Hides a desktop badge by sending a bodyless GET with the badge id appended to HIDEDESKTOPBADGE,
 * under the caller's tag on the shared queue.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

/**
 * 桌面角标隐藏
 */
public class HideDesktopRequest extends HuaxiaBaseRequest {

    /**
     * 桌面隐藏角标
     * @param TAG_REQUEST
     * @param id
     * @param listener
     */
    public void get(String TAG_REQUEST, String id, NewcgListener listener) {
        // id is appended as given, with no encoding, so it must already be URL-safe.
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.HIDEDESKTOPBADGE + id,
                null,
                listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }
}
