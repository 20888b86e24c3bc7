/*
 * Sends the device token through SendDeviceTokenRequest under a fixed tag and reports the parsed
 * reply or the error to empty hooks. cancelRequest reuses that tag to cancel the pending call.
 */
package com.priderix.android.Logic;

import com.google.gson.Gson;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.HuaxiaBaseRequest;
import com.priderix.android.request.SendDeviceTokenRequest;
import com.priderix.android.requestclient.NewcgListener;

public class SendDeviceTokenLogic {

    /**
     * Public and static, so every instance shares it. It names the request in send and selects it
     * again in cancelRequest.
     */
    public static final String SENDTOKEN_RESULT_TAG = "SendDeviceTokenLogic";

    public SendDeviceTokenLogic() {
    }

    public void send() {

        SendDeviceTokenRequest requst = new SendDeviceTokenRequest();

        requst.send(SENDTOKEN_RESULT_TAG, new NewcgListener() {
            @Override
            public void handlerSuccess(String filterResult) {
                // The reply is parsed without checking msg, so a server-side refusal still reaches
                // updateUIBySucess, and a null parse arrives there as null.
                Gson gson = new Gson();
                RequestBaseResult baseResult = gson.fromJson(filterResult, RequestBaseResult.class);
                updateUIBySucess(baseResult);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });

    }


    public void updateUIByError(RequestBaseResult result) {

    }

    public void updateUIBySucess(RequestBaseResult result) {

    }


    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(SENDTOKEN_RESULT_TAG);
    }

}
