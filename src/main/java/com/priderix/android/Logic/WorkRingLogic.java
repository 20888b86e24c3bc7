/*
 * Wraps each work-ring network call on the shared WorkRingRequest in a NewcgListener and turns the
 * reply into an EventBus event, so screens learn results by subscribing rather than from return
 * values. Callers get the singleton through newInstance(), which also assigns the static request
 * every method uses, so it must run before any other method. On success most handlers parse the
 * body with Gson and post only when msg is "ok"; the delete handlers post without parsing, and
 * getDot reads a bare integer. Every error handler posts a WorkRingErrorEvent carrying the server
 * message or a fixed connection-failure text.
 */
package com.priderix.android.Logic;

import android.util.Log;

import com.google.gson.Gson;
import com.priderix.android.event.WorkRingDeleteArticleEvent;
import com.priderix.android.event.WorkRingDeleteCommentEvent;
import com.priderix.android.event.WorkRingDetailEvent;
import com.priderix.android.event.WorkRingDotEvent;
import com.priderix.android.event.WorkRingErrorEvent;
import com.priderix.android.event.WorkRingMessageListEvent;
import com.priderix.android.event.WorkRingPointEvent;
import com.priderix.android.event.WorkRingRefreshListEvent;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.model.response.WorkRingDetailResult;
import com.priderix.android.model.response.WorkRingMessageEntityResult;
import com.priderix.android.model.response.WorkRingResult;
import com.priderix.android.request.WorkRingRequest;
import com.priderix.android.requestclient.NewcgListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRingLogic {
    private final String TAG = "WorkRingLogic";
    /**
     * Created eagerly when the class loads and public, yet its methods all depend on request,
     * which only newInstance() assigns.
     */
    public static WorkRingLogic instance = new WorkRingLogic();
    /**
     * Shared by every call; it stays null until newInstance() runs, and each later newInstance()
     * call replaces it with whatever WorkRingRequest.newInstance() returns.
     */
    private static WorkRingRequest request;

    /**
     * Private so the only instance is the static field above.
     */
    private WorkRingLogic() {
    }


    /**
     * Synchronized on the class so concurrent callers cannot interleave the request assignment; it
     * always returns the same instance.
     */
    public static synchronized WorkRingLogic newInstance() {
        request = WorkRingRequest.newInstance();
        return instance;
    }

    // 创建动态
    public void createWorkRing(int type, String content, ArrayList<String> image, String url) {
        // Arguments go to the request unchanged; on success only the data part of the parsed
        // result, not the whole result, is wrapped in WorkRingDetailEvent.
        request.createWorkRing(type, content, image, url, new NewcgListener() {

            @Override
            public void handlerSuccess(String responseBody) {
                WorkRingDetailResult workRingDetailResult = new WorkRingDetailResult();
                workRingDetailResult = new Gson().fromJson(responseBody, WorkRingDetailResult.class);
                // A null parse result or any msg other than exactly "ok" ends the callback
                // silently: no error event is posted here, so a subscriber waiting for an outcome
                // hears nothing.
                if (workRingDetailResult == null || !workRingDetailResult.msg.equals("ok")) {
                    return;
                }
                EventBus.getDefault().post(new WorkRingDetailEvent(workRingDetailResult.getData()));
            }

            @Override
            public void handlerError(RequestBaseResult requestBaseResult) {
                // Logs under the fixed "result" tag rather than TAG, and only this error handler
                // logs.
                Log.i("result", "result: " + requestBaseResult.toString());
                // msg is read without a null check; an empty msg falls back to a fixed
                // connection-failure text, so the error event always carries a message.
                if (!requestBaseResult.msg.isEmpty()) {
                    EventBus.getDefault().post(new WorkRingErrorEvent(requestBaseResult.msg));
                } else {
                    EventBus.getDefault().post(new WorkRingErrorEvent("与服务器连接失败"));
                }
            }

        });
    }

    // 获取动态列表
    public void getWorkRingList(String time, int mode) {
        // time and mode are forwarded as given; the whole WorkRingResult, msg included, goes into
        // WorkRingRefreshListEvent rather than just its data.
        request.getWorkRingList(time, mode, new NewcgListener() {

            @Override
            public void handlerSuccess(String responseBody) {
                WorkRingResult workRingResult = new WorkRingResult();
                workRingResult = new Gson().fromJson(responseBody, WorkRingResult.class);
                if (workRingResult == null || !workRingResult.msg.equals("ok")) {
                    return;
                }
                EventBus.getDefault().post(new WorkRingRefreshListEvent(workRingResult));
            }

            @Override
            public void handlerError(RequestBaseResult requestBaseResult) {
                if (!requestBaseResult.msg.isEmpty()) {
                    EventBus.getDefault().post(new WorkRingErrorEvent(requestBaseResult.msg));
                } else {
                    EventBus.getDefault().post(new WorkRingErrorEvent("与服务器连接失败"));
                }
            }

        });
    }

    // 给动态点赞
    public void point(int id, int type) {
        // Posts WorkRingPointEvent with the whole parsed detail; commentWorkRing and moneyWorkRing
        // post the same event type, so a subscriber cannot tell from the type which action
        // succeeded.
        request.point(id, type, new NewcgListener() {
            @Override
            public void handlerSuccess(String responseBody) {
                WorkRingDetailResult workRingDetailResult = new WorkRingDetailResult();
                workRingDetailResult = new Gson().fromJson(responseBody, WorkRingDetailResult.class);
                if (workRingDetailResult == null || !workRingDetailResult.msg.equals("ok")) {
                    return;
                }
                EventBus.getDefault().post(new WorkRingPointEvent(workRingDetailResult));
            }

            @Override
            public void handlerError(RequestBaseResult requestBaseResult) {
                if (!requestBaseResult.msg.isEmpty()) {
                    EventBus.getDefault().post(new WorkRingErrorEvent(requestBaseResult.msg));
                } else {
                    EventBus.getDefault().post(new WorkRingErrorEvent("与服务器连接失败"));
                }
            }
        });
    }

    public void commentWorkRing(int workRingid, int replyid, String content) {
        // workRingid, replyid and content go to the request as given; the reply is handled the
        // same way as in point().
        request.commentWorkRing(workRingid, replyid, content, new NewcgListener() {

            @Override
            public void handlerSuccess(String responseBody) {
                WorkRingDetailResult workRingDetailResult = new WorkRingDetailResult();
                workRingDetailResult = new Gson().fromJson(responseBody, WorkRingDetailResult.class);
                if (workRingDetailResult == null || !workRingDetailResult.msg.equals("ok")) {
                    return;
                }
                EventBus.getDefault().post(new WorkRingPointEvent(workRingDetailResult));
            }

            @Override
            public void handlerError(RequestBaseResult requestBaseResult) {
                if (!requestBaseResult.msg.isEmpty()) {
                    EventBus.getDefault().post(new WorkRingErrorEvent(requestBaseResult.msg));
                } else {
                    EventBus.getDefault().post(new WorkRingErrorEvent("与服务器连接失败"));
                }
            }

        });
    }

    public void moneyWorkRing(String workRingid) {
        // Unlike the other ids in this class, workRingid is a String here; the raw body is logged
        // under TAG before parsing.
        request.moneyWorkRing(workRingid, new NewcgListener() {
            @Override
            public void handlerSuccess(String responseBody) {
                Log.d(TAG, "moneyWorkRing:" + responseBody);
                com.priderix.android.model.response.WorkRingDetailResult workRingDetailResult = new WorkRingDetailResult();
                workRingDetailResult = new Gson().fromJson(responseBody, WorkRingDetailResult.class);
                if (workRingDetailResult == null || !workRingDetailResult.msg.equals("ok")) {
                    return;
                }
                EventBus.getDefault().post(new WorkRingPointEvent(workRingDetailResult));
            }

            @Override
            public void handlerError(RequestBaseResult requestBaseResult) {
                if (!requestBaseResult.msg.isEmpty()) {
                    EventBus.getDefault().post(new WorkRingErrorEvent(requestBaseResult.msg));
                } else {
                    EventBus.getDefault().post(new WorkRingErrorEvent("与服务器连接失败"));
                }
            }
        });
    }

    public void workRingDetail(int workRingid) {
        // On success the body is only logged under TAG and no event is posted, so subscribers hear
        // only about failures of this call.
        request.workRingDetail(workRingid, new NewcgListener() {

            @Override
            public void handlerSuccess(String responseBody) {
                Log.d(TAG, "workRingDetail:" + responseBody);
            }

            @Override
            public void handlerError(RequestBaseResult requestBaseResult) {
                if (!requestBaseResult.msg.isEmpty()) {
                    EventBus.getDefault().post(new WorkRingErrorEvent(requestBaseResult.msg));
                } else {
                    EventBus.getDefault().post(new WorkRingErrorEvent("与服务器连接失败"));
                }
            }
        });
    }

    public void deleteWorkRing(int id) {
        request.deleteWorkRing(id, new NewcgListener() {
            @Override
            public void handlerSuccess(String responseBody) {
                // The body is not parsed; reaching handlerSuccess alone triggers the event, which
                // carries no data.
                EventBus.getDefault().post(new WorkRingDeleteArticleEvent());
            }

            @Override
            public void handlerError(RequestBaseResult requestBaseResult) {
                if (!requestBaseResult.msg.isEmpty()) {
                    EventBus.getDefault().post(new WorkRingErrorEvent(requestBaseResult.msg));
                } else {
                    EventBus.getDefault().post(new WorkRingErrorEvent("与服务器连接失败"));
                }
            }
        });
    }

    public void deleteComment(int id) {
        request.deleteComment(id, new NewcgListener() {
            @Override
            public void handlerSuccess(String responseBody) {
                // Same pattern as deleteWorkRing: any success callback posts an empty
                // WorkRingDeleteCommentEvent.
                EventBus.getDefault().post(new WorkRingDeleteCommentEvent());
            }

            @Override
            public void handlerError(RequestBaseResult requestBaseResult) {
                if (!requestBaseResult.msg.isEmpty()) {
                    EventBus.getDefault().post(new WorkRingErrorEvent(requestBaseResult.msg));
                } else {
                    EventBus.getDefault().post(new WorkRingErrorEvent("与服务器连接失败"));
                }
            }
        });
    }

    //查询小红点
    public void getDot(String msg_time, String mode) {
        request.getDot(msg_time, mode, new NewcgListener() {
            @Override
            public void handlerSuccess(String responseBody) {
                // Expects a JSON object whose "data" field is an integer, e.g. {"data":3} posts
                // WorkRingDotEvent(3). If data is missing or not an int, getInt throws, the catch
                // prints the trace and no event is posted, so the initial 0 is never sent.
                int dotCount = 0;
                try {
                    JSONObject object = new JSONObject(responseBody);
                    dotCount = object.getInt("data");
                    EventBus.getDefault().post(new WorkRingDotEvent(dotCount));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handlerError(RequestBaseResult requestBaseResult) {
                if (!requestBaseResult.msg.isEmpty()) {
                    EventBus.getDefault().post(new WorkRingErrorEvent(requestBaseResult.msg));
                } else {
                    EventBus.getDefault().post(new WorkRingErrorEvent("与服务器连接失败"));
                }
            }
        });
    }

    public void getRemindList(String time) {
        request.getRemindList(time, new NewcgListener() {
            @Override
            public void handlerSuccess(String responseBody) {
                WorkRingMessageEntityResult workRingMessageResult = new WorkRingMessageEntityResult();
                workRingMessageResult = new Gson().fromJson(responseBody, WorkRingMessageEntityResult.class);
                if (workRingMessageResult == null || !workRingMessageResult.msg.equals("ok")) {
                    return;
                }
                // postSticky keeps this event in EventBus after delivery, so a subscriber that
                // registers afterwards still receives the most recent list until another sticky
                // event of this type replaces it.
                EventBus.getDefault().postSticky(new WorkRingMessageListEvent(workRingMessageResult));
            }

            @Override
            public void handlerError(RequestBaseResult requestBaseResult) {
                if (!requestBaseResult.msg.isEmpty()) {
                    EventBus.getDefault().post(new WorkRingErrorEvent(requestBaseResult.msg));
                } else {
                    EventBus.getDefault().post(new WorkRingErrorEvent("与服务器连接失败"));
                }
            }
        });
    }

}
