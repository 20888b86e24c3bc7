// Stand-in for the jsbridge library's Message: one bridge message (a call or an answer) and its JSON form.
package com.github.lzyzsd.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    /**
     * Unlike the jsbridge Message, which offers public getters, setters and toJson, these fields
     * and methods are package-private.
     */
    String handlerName;
    String data;
    String callbackId;
    String responseId;
    String responseData;

    String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("handlerName", handlerName);
            o.put("data", data);
            o.put("callbackId", callbackId);
            o.put("responseId", responseId);
            o.put("responseData", responseData);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    static Message fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Message m = new Message();
        m.handlerName = get(o, "handlerName");
        m.data = get(o, "data");
        m.callbackId = get(o, "callbackId");
        m.responseId = get(o, "responseId");
        m.responseData = get(o, "responseData");
        return m;
    }

    private static String get(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }
}
