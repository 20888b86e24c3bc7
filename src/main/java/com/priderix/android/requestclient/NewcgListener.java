/*
 * Turns Volley's two callbacks into two hooks. Success hands the raw response string to
 * handlerSuccess, which does nothing unless overridden. Failure turns the VolleyError into a
 * RequestBaseResult and passes it to the abstract handlerError.
 */
package com.priderix.android.requestclient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Log;

public abstract class NewcgListener {

    private final String TAG = "NewcgListener";

    public NewcgListener() {

    }

    /**
     * Each call creates a new listener; the JSON string is forwarded without being parsed.
     */
    public Response.Listener<String> SuccessListener() {
        Response.Listener<String> SuccessListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String JsonStr) {
                // 接收返回
                handlerSuccess(JsonStr);
            }
        };
        return SuccessListener;
    }

    public Response.ErrorListener ErrorListener() {
        Response.ErrorListener ErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Used as is when there is no response body, for example on a timeout, so httpCode
                // stays -1.
                RequestBaseResult errorResult = getBaseErrorResult(GlobalPamas.HTTP_ERROR_NETWORK); //默认为网络错误
                if (error.networkResponse != null
                        && error.networkResponse.data != null) {
                    // Decoded with the platform's default charset.
                    String errorStream = new String(error.networkResponse.data);
                    try {
                        // Gson returns null for an empty body, which the null check below replaces
                        // with the default.
                        errorResult = new Gson().fromJson(errorStream, RequestBaseResult.class);
                    } catch (Exception e) {
                        // body is not a result JSON; keep the default error
                    }
                }
                if (error.networkResponse != null ) {
                    if(errorResult == null){
                        errorResult = getBaseErrorResult(GlobalPamas.HTTP_ERROR_NETWORK);
                    }
                    // The real HTTP status overrides -1 whenever a response arrived, whether or
                    // not its body was parsed.
                    errorResult.httpCode = error.networkResponse.statusCode;
                }

                Log.log(TAG, "错误码：" + errorResult.httpCode + "==" + errorResult.msg);
                handlerError(errorResult);
            }
        };
        return ErrorListener;
    }

    public void handlerSuccess(String jsonStr) {

    }

    public abstract void handlerError(RequestBaseResult result);


    /**
     * Both error and httpCode are -1, so callers can tell that no server value was set.
     */
    protected RequestBaseResult getBaseErrorResult(String s) {
        RequestBaseResult eResult = new RequestBaseResult();
        eResult.error = -1;
        eResult.msg = s;
        eResult.httpCode = -1;
        return eResult;
    }

}
