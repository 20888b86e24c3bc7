/*
 * Retrieves the list of service accounts from getallservice and turns each entry into a
 * ServerNumberModel. Unlike the other requests here, parsing is lenient. Missing fields take
 * defaults, and a parse failure is logged and still delivered as a success with whatever was
 * collected.
 */
package com.ralnozo.ecloud.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ralnozo.ecloud.model.ServerNumberModel;
import com.ralnozo.ecloud.utils.DBLog;
import com.ralnozo.ecloud.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerNumberAdvRequest extends BaseRequest<ArrayList<ServerNumberModel>> {

    public static ServerNumberAdvRequest newInstance(Response.Listener<ArrayList<ServerNumberModel>> listener, Response.ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        int method = Request.Method.GET;

        StringBuilder url = new StringBuilder();
        // The full URL is built from PRE_API, which is why the constructor with append false is
        // used.
        url.append(PRE_API).append("/rest/getallservice");
        return new ServerNumberAdvRequest(url.toString(), method , params, listener, errorListener);
    }

    ServerNumberAdvRequest(String url, int method, Map<String, String> params, Response.Listener<ArrayList<ServerNumberModel>> listener, Response.ErrorListener errorListener) {
        super(url, false, method, params, listener, errorListener);
    }

    @Override
    protected ArrayList<ServerNumberModel> handleResponse(NetworkResponse response) throws Exception {
        ArrayList<ServerNumberModel> appModels = new ArrayList<>();
        String jsonString = new String(response.data, "UTF-8");
        LogUtil.d(TAG, "server number : " + jsonString);
        try {
            JSONObject resultObject = new JSONObject(jsonString);
            // result is turned into text and parsed again, which works whether the server sends a
            // JSON array or a string holding array JSON.
            JSONArray jsonArray = new JSONArray(resultObject.get("result").toString());
            if (jsonArray != null && jsonArray.length() >= 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ServerNumberModel serverNumberModel = new ServerNumberModel();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // optInt and optString give 0 and an empty string for absent or unconvertible
                    // keys instead of throwing.
                    serverNumberModel.setUserType(jsonObject.optInt("userType"));
                    serverNumberModel.setUpdatetype(jsonObject.optInt("updatetype"));
                    serverNumberModel.setUserid(jsonObject.optInt("userid"));
                    serverNumberModel.setName(jsonObject.optString("name"));
                    serverNumberModel.setUsercode(jsonObject.optString("usercode"));
                    serverNumberModel.setUrl(jsonObject.optString("url"));
                    appModels.add(serverNumberModel);
                }
            }
        } catch (Exception e) {
            // Any exception in the block above lands here. The items added before it are kept, so
            // the listener may get a partial or empty list and the error listener is not called.
            DBLog.writeLoseMesage("服务号解析数据出错。");
        }
        LogUtil.d(TAG, "server number size ->" + appModels.size());
        return appModels;
    }
}
