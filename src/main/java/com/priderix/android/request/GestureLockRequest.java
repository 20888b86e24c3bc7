/*
 * Posts gesture-lock data on the shared queue: one call sends a secret key in a one-field JSON
 * object, the other serializes a Modules wrapper around an int array with Gson. Both share one
 * tag, so cancelling it drops either pending post.
 */
package com.priderix.android.request;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.model.Modules;
import com.priderix.android.requestclient.NewcgListener;
import com.priderix.android.requestclient.NewcgStringRequest;

/**
 * 手势密码  设置、模块列表设置
 */
public class GestureLockRequest extends HuaxiaBaseRequest {
    private static final String TAG_REQUEST = "GestureLock"; //手势密码   标签

    /**
     * 手势密码设置
     *
     * @param secret_key
     * @param listener
     */
    public void postSave(String secret_key, NewcgListener listener) {
        JsonObject jsonObject = new JsonObject();
        // The key is sent as a JSON string property; a null key makes Gson write a JSON null.
        jsonObject.addProperty("secret_key", secret_key);
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.POST,
                GlobalPamas.GESTURELOCK_SAVE,
                jsonObject.toString(),
                listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

    /**
     * 手势密码模块
     *
     * @param module_list
     * @param listener
     */
    public void postModule(int[] module_list, NewcgListener listener){
        Modules modules = new Modules(module_list);
        Gson gson = new Gson();
        // The JSON shape follows the fields of Modules, which Gson reads by reflection.
        String muduleList = gson.toJson(modules);
        NewcgStringRequest request = new NewcgStringRequest(
                Request.Method.POST,
                GlobalPamas.GESTURELOCK_MODULE,
                muduleList,
                listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

}
