/*
 * Issues scan and sign requests through ScanRequest using the stored Context. Each reply is logged
 * and reduced to requestOk or requestError, which stay empty unless a subclass overrides them.
 */
package com.priderix.android.Logic;

import android.content.Context;

import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.request.ScanRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Log;

public class ScanLogic {

    private Context mContext;
    private final String TAG = "ScanLogic";

    public ScanLogic(Context context) {
        mContext = context;
    }

    public void getScan() {
        ScanRequest scanRequest = new ScanRequest(mContext);
        scanRequest.getScan(new NewcgListener() {
            @Override
            public void handlerSuccess(String filterResult) {
                // The listener's own success handling runs first. The body is then only logged,
                // never parsed, so requestOk carries no data.
                super.handlerSuccess(filterResult);
                Log.log(TAG, "成功返回：" + filterResult);
                requestOk();
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                Log.log(TAG, "错误返回：" + result.toString());
                requestError(result);
            }
        });
    }

    /**
     * Passes signUrl, the coordinates x and y, and position to the request. Outcomes reach the
     * same hooks as getScan, so an override cannot tell which call finished.
     */
    public void getSign(final String signUrl, final double x, final double y,
                        final String position) {
        ScanRequest signRequest = new ScanRequest(mContext);
        signRequest.getSign(signUrl, x, y, position, new NewcgListener() {
            @Override
            public void handlerSuccess(String filterResult) {
                super.handlerSuccess(filterResult);
                Log.log(TAG, "成功—>" + filterResult);
                requestOk();
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                // Calls toString on result, so this path expects a non-null error result.
                Log.log(TAG, "失败—>" + result.toString());
                requestError(result);
            }
        });
    }

    public void requestOk() {

    }

    public void requestError(RequestBaseResult result) {

    }

}
