/*
 * Issues the attendance requests on the shared Volley queue: three bodyless GETs to fixed
 * endpoints, a GET whose query string is built from a type and a calendar value, and a POST
 * carrying caller-built JSON. Each request carries its own tag constant, and cancelRequest clears
 * all five tags, so a screen can drop every pending attendance call in one step.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

/**
 * 考勤管理的网络请求类
 */
public class ClockInRequest extends HuaxiaBaseRequest {

    //标签,用于识别请求
    private static final String TAG_REQUEST_ABNORMAL = "GET_ABNORMAL"; //考勤管理 non-normal
    private static final String TAG_REQUEST_MAXIM = "GET_MAXIM"; //考勤管理 maxim
    private static final String TAG_REQUEST_SUBMIT = "POST_SUBMIT"; //考勤管理 提交
    private static final String TAG_REQUEST_ATTDATA = "GET_ATTDATA"; //考勤管理 考勤数据日历
    private static final String TAG_REQUEST_IP = "GET_IP"; //考勤管理 返回校验ip


    /**
     * 获取非正常输入
     *
     * @param listener
     */
    public void getAbnormal(NewcgListener listener){
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.CLOCKIN_ABNORMAL_URL,
                null,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        request.setTag(TAG_REQUEST_ABNORMAL);
        queue.add(request);
    }

    /**
     * 获取考勤鼓励信息
     * @param listener
     */
    public void getMaxim(NewcgListener listener){
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.CLOCKIN_MAXIM_URL,
                null,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        request.setTag(TAG_REQUEST_MAXIM);
        queue.add(request);
    }

    /**
     * 考勤提交操作
     * @param jsonBody
     * @param listener
     */
    public void postSubmit(String jsonBody,NewcgListener listener){
        // The body is passed through unchanged; callers must supply the JSON text themselves.
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.POST,
                GlobalPamas.CLOCKIN_SUBMIT_URL,
                jsonBody,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        // Submissions share this tag, so cancelRequest() can also drop a submission that has not
        // been sent yet.
        request.setTag(TAG_REQUEST_SUBMIT);
        queue.add(request);
    }

    /**
     * 获取考勤数据日历
     * @param type
     * @param calendar
     * @param listener
     */
    public void getAttdata(String type,String calendar,NewcgListener listener){
        // Values are appended raw, without URL encoding: type "1" and calendar "x" give
        // "?type=1&calendar=x", while an ampersand inside either value would split the query.
        String param = "?type=" + type + "&calendar=" + calendar;
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.CLOCKIN_ATTDATA_URL + param,
                null,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        request.setTag(TAG_REQUEST_ATTDATA);
        queue.add(request);
    }

    /**
     * 获取校验IP
     * @param listener
     */
    public void getIP(NewcgListener listener){
        // This endpoint is a fixed string here rather than one of the GlobalPamas constants, so it
        // does not change along with them.
        String IP_URL = "http://attendance-ip.example:81/ip.php";
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                IP_URL,
                null,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        request.setTag(TAG_REQUEST_IP);
        queue.add(request);
    }


    /**
     * 关闭请求
     */
    public void cancelRequest() {
        // cancelAll on a tag with nothing pending does nothing, so calling this at any time is
        // fine.
        cancelRequest(TAG_REQUEST_ABNORMAL);
        cancelRequest(TAG_REQUEST_MAXIM);
        cancelRequest(TAG_REQUEST_SUBMIT);
        cancelRequest(TAG_REQUEST_ATTDATA);
        cancelRequest(TAG_REQUEST_IP);
    }
}
