/*
 * Calls two endpoints through WXRequest: one fetches an access token and one posts a subscription
 * notification. Each raw reply or error goes to its own empty hook for a subclass to override.
 */
package com.priderix.android.Logic;

import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.WXRequest;
import com.priderix.android.requestclient.NewcgListener;

public class WXLogic {

    final String TAG = "WXCommonLogic";


    /**
     * 获取微信api调用用户的token
     */
    public void getAccessToken() {
        WXRequest wxRequest = new WXRequest();
        // The token reply is passed on as an unparsed string, so getAccessTokenOk must extract the
        // token itself.
        wxRequest.getAccessToken(new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                getAccessTokenError(result);
            }

            @Override
            public void handlerSuccess(String filterResult) {
                getAccessTokenOk(filterResult);
            }
        });
    }

    /**
     * 发送微信服务通知消息
     */
    public void postSubscribe(String access_token, String body) {
        WXRequest wxRequest = new WXRequest();
        // Nothing here links this call to getAccessToken. The caller supplies access_token and
        // body, and the raw reply goes to postSubscribeOk.
        wxRequest.postSubscribe(access_token, body, new NewcgListener() {
            @Override
            public void handlerError(RequestBaseResult result) {
                postSubscribeError(result);
            }

            @Override
            public void handlerSuccess(String filterResult) {
                postSubscribeOk(filterResult);
            }
        });
    }

    /**
     * Receives the reply string exactly as the listener delivered it.
     */
    public void getAccessTokenOk(String s){

    }

    public void getAccessTokenError(RequestBaseResult result){

    }

    public void postSubscribeOk(String s){

    }

    public void postSubscribeError(RequestBaseResult result){

    }
}
