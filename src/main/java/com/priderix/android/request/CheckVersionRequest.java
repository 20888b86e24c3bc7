/*
 * Posts a version check: reads the current user's token from the application context, wraps it in
 * a JSON object under access_token, and sends that JSON text as the POST body on the shared queue,
 * tagged so it can be cancelled by name.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求检查版本的网络请求
 */
public class CheckVersionRequest extends HuaxiaBaseRequest {
    private static final String TAG_REQUEST = "CheckVersionRequest";

    /**
     * @param listener
     */
    public void checkVersion(NewcgListener listener) {
        JSONObject jsonObject_ = new JSONObject();
        String access_token = LoginInfo.getCurrentUserToken(TahoeMOAApplication.getAppContext());
        try {
            // The object starts empty, so accumulate adds a single access_token entry rather than
            // building an array.
            jsonObject_.accumulate("access_token", access_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.POST,
                GlobalPamas.CHECKVERSION_URL,
                jsonObject_.toString(),
                listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }
}
