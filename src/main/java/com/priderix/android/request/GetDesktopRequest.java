/*
 * Issues three bodyless GETs on the shared queue for desktop badge counts, badge data and the
 * day's meeting info. The mark-number call uses a fixed instance tag; the other two take the
 * caller's tag, so the caller decides how they are grouped for cancelling.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

/**
 * 获取桌面下角标数量（待办事项，请假管理，kpi）
 */
public class GetDesktopRequest extends HuaxiaBaseRequest {

    /**
     * Not static, yet holds the same literal in every instance.
     */
    private final String TAG_MARKNUM = "DESKTOP_MARKNUM"; //获取桌面角标

    /**
     * 获取桌面角标数量
     *
     * @param listener
     */
    public void getMarkNum(NewcgListener listener) {
        // No cancel helper in this class covers this tag; pass DESKTOP_MARKNUM to cancelRequest to
        // stop it.
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.DESKTOP_MARKNUM,
                null,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        request.setTag(TAG_MARKNUM);
        queue.add(request);
    }

    /**
     * 获取角标
     *
     * @param TAG_REQUEST
     * @param listener
     */
    public void get(String TAG_REQUEST, NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.GETDESKTOPBADGE,
                null,
                listener.SuccessListener(),
                listener.ErrorListener());
        // If the caller reuses one tag for get and getMeeting, one cancel drops both.
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

    /**
     * 当天会议信息的接口
     *
     * @param TAG_REQUEST
     * @param listener
     */
    public void getMeeting(String TAG_REQUEST, NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.GETDESKTOPMEETINF,
                null,
                listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

}
