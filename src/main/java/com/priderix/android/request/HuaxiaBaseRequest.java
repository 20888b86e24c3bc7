/*
 * Shares one static Volley queue across the request classes that extend it and cancels pending
 * requests by tag, logging any failure instead of throwing.
 */
package com.priderix.android.request;

import com.android.volley.RequestQueue;
import com.priderix.android.app.HuaXiaMOAVolley;
import com.priderix.android.utility.Log;

public class HuaxiaBaseRequest {

    public static final RequestQueue queue = HuaXiaMOAVolley.getRequestQueue();


    public static void cancelRequest(String tagRequestHome) {
        try {
            queue.cancelAll(tagRequestHome);
        } catch (Exception e) {
            Log.log(tagRequestHome,e);
        }
    }
}
