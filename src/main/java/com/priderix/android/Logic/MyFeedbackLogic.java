/*
 * Sends feedback text with the Context given at construction and maps the reply onto two hooks
 * that are empty here. A parsed msg of "ok" calls feed. Any other message passes the parsed result
 * itself to feedError, while a parse failure passes a server-return error. Transport errors are
 * forwarded unchanged, and an empty body calls neither hook.
 */
package com.priderix.android.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.MyFeedbackRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Log;

public class MyFeedbackLogic {
    private final String TAG = "MyFeedbackLogic";
    private Context mContext;
    public MyFeedbackLogic(Context mContext){
        this.mContext = mContext;
    }
    @SuppressLint("NewApi")
    public void feedBack(String feed) {
        MyFeedbackRequest request = new MyFeedbackRequest(mContext);
        request.myFeedBack(feed,new NewcgListener(){
            @Override
            public void handlerSuccess(String response) {
                super.handlerSuccess(response);
                RequestBaseResult mEntity = null;
                try {
                    if (!response.isEmpty()) {
                        Gson g=new Gson();
                        mEntity = g.fromJson(response, RequestBaseResult.class);
                        if(mEntity.msg.equals("ok")){
                            Log.log(TAG, "意见反馈成功");
                            feed();
                        } else {
                            feedError(mEntity);
                        }
                    }
                } catch (Exception e) {
                    // Also reached if the parsed result has no msg, so a malformed reply still
                    // produces a feedError.
                    feedError(getBaseErrorResult(GlobalPamas.HTTP_ERROR_SERVER_RETURN));
                    return;
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                feedError(result);
            }
        });
    }

    /**
     * Empty here; when overridden it runs once the server answered "ok".
     */
    public void feed(){

    }
    public void feedError(RequestBaseResult result){

    }
}
