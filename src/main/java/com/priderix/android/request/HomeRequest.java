/*
 * Loads the home screen and its modules through the shared queue: getHome requests the fixed
 * HOME_URL, while getModule sends a GET to whatever full URL the caller passes. Each uses its own
 * tag, and cancelRequest clears both.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

/**
 * 类：  Home界面的网络请求
 */
public class HomeRequest extends HuaxiaBaseRequest {
    //标签
    private static final String TAG_REQUEST_HOME = "GET_HOME";
    private static final String TAG_REQUEST_MODULE = "GET_MODULE";

    /**
     * 请求Home界面url
     *
     * @param listener
     */
    public void getHome(NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.HOME_URL,
                null,
                listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST_HOME);
        queue.add(request);
    }


    /**
     * 模块
     *
     * @param moduleUrl
     * @param listener
     */
    public void getModule(String moduleUrl, NewcgListener listener) {
        // moduleUrl is used as the complete address, so it must be absolute; every module fetch
        // shares one tag, so cancelling it drops all of them.
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                moduleUrl,
                null,
                listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST_MODULE);
        queue.add(request);
    }

    /**
     * 关闭请求
     */
    public void cancelRequest() {
        cancelRequest(TAG_REQUEST_HOME);
        cancelRequest(TAG_REQUEST_MODULE);
    }
}
