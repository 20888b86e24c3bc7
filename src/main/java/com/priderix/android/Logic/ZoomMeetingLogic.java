/*
 * Issues Zoom meeting requests, each through a new ZoomMeetingRequest, and forwards every success
 * or error to one of four public hook methods whose bodies are empty, so results take effect only
 * where a subclass overrides those hooks.
 */
package com.priderix.android.Logic;

import com.google.gson.Gson;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.model.response.ZoomMeetingResult;
import com.priderix.android.request.ZoomMeetingRequest;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.utility.Log;

public class ZoomMeetingLogic {
    private String TAG = "ZoomMeetingLogic";

    public void createMeeting(String sponsor_id, String attended_id) {
        ZoomMeetingRequest zoomRequest = new ZoomMeetingRequest();

        // The body is logged and parsed into ZoomMeetingResult before the hook sees it; whatever
        // Gson returns, null included, is passed on.
        zoomRequest.createMeeting(sponsor_id, attended_id, new NewcgListener() {
            @Override
            public void handlerSuccess(String responseBody) {
                Log.log(TAG, responseBody);
                ZoomMeetingResult zoomMeetingResult = new ZoomMeetingResult();
                zoomMeetingResult = new Gson().fromJson(responseBody, ZoomMeetingResult.class);
                createMeetingSucess(zoomMeetingResult);
            }

            @Override
            public void handlerError(RequestBaseResult baseError) {
                createMeetingError(baseError);
            }

        });

    }

    public void getMeetingID(String user_id) {

        ZoomMeetingRequest zoomRequest = new ZoomMeetingRequest();
        zoomRequest.getMeetingID(user_id, new NewcgListener() {

            @Override
            public void handlerSuccess(String responseBody) {
                // Unlike createMeeting, the raw response string reaches the hook unparsed and
                // unlogged.
                getMeetingSucess(responseBody);

            }

            @Override
            public void handlerError(RequestBaseResult baseError) {
                getMeetingError(baseError);
            }

        });


    }

    /**
     * Public and non-final, so a subclass can override this and the other hooks to update a view.
     */
    public void getMeetingSucess(String responseBody) {
        //view 改变页面
    }

    public void getMeetingError(RequestBaseResult error) {
        //view 改变页面
    }

    public void createMeetingSucess(ZoomMeetingResult responseBody) {
        //view 改变页面
    }

    public void createMeetingError(RequestBaseResult error) {
        //view 改变页面
    }
}
