/*
 * Sends JSON requests through Volley and hands each parsed result of type T to the success
 * listener. The constructor keeps the body string, builds the header map once, sets a 60-second
 * timeout with no retries and logs the request. getBody encodes the stored string as UTF-8 when
 * Volley asks for it, and getHeaders returns the prebuilt map. parseNetworkResponse is left to
 * subclasses. The static VERSION, Client_ID and DEVICE fields are shared with every other instance
 * and overwritten on each construction outside the simulate/load path.
 */
package com.priderix.android.requestclient;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.NetUtil;
import com.priderix.android.utility.OALogUtil;
import com.priderix.android.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 一般请求 根据请求返回的类型封装到相应的Model
 *
 */
public abstract class NewcgRequest<T> extends Request<T> {

    private final String TAG = "NewcgRequest";
    private final Response.Listener<T> mListener;
    /**
     * Sixty seconds, used with zero retries, so the backoff multiplier has no effect.
     */
    public static final int SOCKET_TIMEOUT = 60*1000;
    protected Map<String, String> headers;
    public static String VERSION;
    public static String Client_ID;
    public static String DEVICE = "android";
    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Content type for request.
     */
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    /**
     * Kept as text and turned into bytes only in getBody.
     */
    private final String mRequestBody;

    private String token;

    public NewcgRequest(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
        headers = new HashMap<String, String>();
        if(Constants.isMoni){
            // Simulate/load requests get only these two headers: no token, client info or company.
            if(url.contains("simulate/load")){
                headers.put("simulate", "1");
                headers.put("Content-Type", "application/json");
            }else {
                // A non-empty value in Constants wins; an empty one falls back to the value read
                // from the device.
                VERSION = TextUtils.equals(Constants.client_version,"")?Utils.getVersionName():Constants.client_version;
                Client_ID = TextUtils.equals(Constants.client_id,"")?Utils.getDevice():Constants.client_id;
                DEVICE= TextUtils.equals(Constants.device_type,"")?DEVICE:Constants.device_type;
                // The token must be read before CreateHeaders, which decides from it whether to
                // add access_token.
                token = LoginInfo.getCurrentUserToken(TahoeMOAApplication.getAppContext());
                CreateHeaders();
            }
        }else{
            VERSION = Utils.getVersionName();
            Client_ID = Utils.getDevice();
            token = LoginInfo.getCurrentUserToken(TahoeMOAApplication.getAppContext());
            CreateHeaders();
        }
        setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 2.0F));//设置超时请求实例
        Log.log(TAG, "NewcgRequest-Volley-Request==" + requestBody);
        Log.log(TAG, "NewcgRequest-Volley-URL==" + url);
        // URLs containing GlobalPamas.MSG_URL are also written to OALogUtil, with the access token
        // left out of the logged headers.
        if(url.contains(GlobalPamas.MSG_URL)){
           // the access token is kept out of the log
           Map<String, String> loggedHeaders = new HashMap<String, String>(headers);
           loggedHeaders.remove("access_token");
           OALogUtil.w("NewcgRequest",url + "\n headers:" + loggedHeaders.toString() + "\n requestBody:" +requestBody);
        }

    }

    protected void CreateHeaders() {

        headers.put("client_id", Client_ID);
        headers.put("device", DEVICE);
        headers.put("client_version", VERSION);
        // The header map holds plain "application/json", while getBodyContentType adds the UTF-8
        // charset.
        headers.put("Content-Type", "application/json");
        // The operator name is sent as is, unless it holds non-ASCII characters; then it is URL encoded.
        headers.put("operation", ImageRequestWithAuth.encodeHeaderValue(NetUtil.getOperatorName(TahoeMOAApplication.getAppContext())));
        // State code 0 becomes the literal text "null"; codes outside 0 to 5 add no netstatus
        // header.
        switch (NetUtil.getNetworkState(TahoeMOAApplication.getAppContext())) {
            case 0:
                headers.put("netstatus", "null");
                break;
            case 1:
                headers.put("netstatus", "WIFI");
                break;
            case 2:
                headers.put("netstatus", "2G");
                break;
            case 3:
                headers.put("netstatus", "3G");
                break;
            case 4:
                headers.put("netstatus", "4G");
                break;
            case 5:
                headers.put("netstatus", "5");
                break;
        }
        if(Constants.isMoni){
            headers.put("company", TextUtils.equals(Constants.company,"")?"":Constants.company);
        }else{
            headers.put("company", GlobalPamas.COMPANY);
        }
        // Only language 1 adds a header; any other value sends none.
        if(GlobalPamas.language == 1){
            headers.put("language","en");
        }
        // Unlike FileRequest, no Cookie header is added here.
        if (!TextUtils.isEmpty(token))
            headers.put("access_token", token);
        // the access token is kept out of the log
        Map<String, String> loggedHeaders = new HashMap<String, String>(headers);
        loggedHeaders.remove("access_token");
        Log.log(TAG, "headers==" + loggedHeaders.toString());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body returns null, so the request goes out with no body; otherwise the string
            // is encoded as UTF-8, so "é" becomes the two bytes C3 A9.
            return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
            // If encoding fails, the error is logged through VolleyLog.wtf and the request goes
            // out with no body.
            return null;
        }
    }
}
