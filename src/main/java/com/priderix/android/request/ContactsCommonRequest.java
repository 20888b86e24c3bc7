/*
 * Reads, adds and removes common contacts on the shared queue: a GET with a caller tag and an
 * appended cid, a POST whose body is a small Gson JSON object, and a DELETE with the id appended
 * to the URL.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

/**
 * 常用联系人  请求类
 */
public class ContactsCommonRequest extends HuaxiaBaseRequest {

    /**
     * Add and delete share this tag, so one cancel by it drops both kinds of pending change, while
     * reads use the caller's tag.
     */
    private static final String TAG_REQUEST_PUT = "ContactsCommonLogic"; //常用联系人添加、删除请求

    /**
     * 获取常用联系人
     * @param TAG_REQUEST
     * @param cid
     * @param listener
     */
    public void commonGet(String TAG_REQUEST,String cid, NewcgListener listener){
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.GET,
                GlobalPamas.CONTACT_COMMON_URL + cid,
                null,
                listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

    /**
     * 添加常用联系人
     * @param body
     * @param listener
     */
    public void commonPost(String body, NewcgListener listener){
        // The string argument becomes the id property: body "42" yields {"id":"42"}, a JSON string
        // rather than a number.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", body);
        // This variable holds the full JSON body sent below.
        String access_token = jsonObject.toString();
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.POST,
                GlobalPamas.CONTACT_COMMON_URL_POST_ADD,
                access_token,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        request.setTag(TAG_REQUEST_PUT);
        queue.add(request);
    }

    /**
     * 删除常用联系人
     * @param body
     * @param listener
     */
    public void commonDelete(int body, NewcgListener listener){
        // The int is appended to the URL, so 42 ends the path with 42; nothing is sent as a body.
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.DELETE,
                GlobalPamas.CONTACT_COMMON_URL_DELETE + body,
                null,
                listener.SuccessListener(),
                listener.ErrorListener()
        );
        request.setTag(TAG_REQUEST_PUT);
        queue.add(request);
    }

}
