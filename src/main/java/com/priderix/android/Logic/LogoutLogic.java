/*
 * Sends a logout request using the Context given at construction, and only logs the outcome. The
 * success handler parses the body as RequestBaseResult and writes a log line when msg is "ok". An
 * empty body, a parse failure or any other message is silently ignored, and handlerError is empty,
 * so callers get no signal of success or failure.
 */
package com.priderix.android.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.LogoutRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Log;

public class LogoutLogic {
    public final String TAG = "LogoutLogic";
    private Context mContext;
    public LogoutLogic(Context mContext){
        this.mContext = mContext;
    }
    @SuppressLint("NewApi")
    public void userBack() {
        LogoutRequest request = new LogoutRequest(mContext);
        request.userOut(new NewcgListener(){
            @Override
            public void handlerSuccess(String response) {
                RequestBaseResult mEntity = null;
                try {
                    if (!response.isEmpty()) {
                        Gson g=new Gson();
                        mEntity = g.fromJson(response, RequestBaseResult.class);
                        if(mEntity.msg.equals("ok")){
                            Log.log(TAG, "成功退出");
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }
            @Override
            public void handlerError(RequestBaseResult result) {
            }
        });
    }

}
