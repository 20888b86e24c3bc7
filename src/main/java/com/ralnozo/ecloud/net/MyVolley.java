/*
 * One shared Volley RequestQueue behind the singleton inst. init must run before execute, which
 * only adds the request to that queue and returns it.
 */
package com.ralnozo.ecloud.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * IM 模块共用的 Volley 请求队列，ECloudApp 启动时 init
 */
public class MyVolley {
    public static final MyVolley inst = new MyVolley();

    private RequestQueue requestQueue;

    private MyVolley() {
    }

    public void init(Context context) {
        // Built on the application context so the long-lived queue does not hold on to an Activity
        // passed in.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public <T> Request<T> execute(Request<T> request) {
        return requestQueue.add(request);
    }
}
