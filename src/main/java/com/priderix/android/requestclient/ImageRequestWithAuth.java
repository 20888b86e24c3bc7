/*
 * Downloads a bitmap through Volley's ImageRequest while sending client, company, network and
 * access-token headers. The constructor fills the shared static client fields, reads the token
 * from Constants.loginInfo and builds the header map once, and getHeaders returns that map. Every
 * error is passed straight to the error listener kept here. encodeHeaderValue is a package-level
 * helper that NewcgRequest also uses for its operator header.
 */
package com.priderix.android.requestclient;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.NetUtil;
import com.priderix.android.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于下载带权限的一般图片
 */
public class ImageRequestWithAuth extends ImageRequest {

    /**
     * Twenty seconds, used with zero retries, so each image download gets a single attempt.
     */
    public static final int SOCKET_TIMEOUT = 20 * 1000;//请求超时
    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Content type for request.
     */
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    /**
     * Kept so that deliverError can call it directly.
     */
    private Response.ErrorListener errorListener;

    protected Map<String, String> headers;
    public static String VERSION;
    /**
     * Starts as an empty string but is overwritten by every constructor call.
     */
    public static String Client_ID = "";
    public static String DEVICE = "android";

    private String token;

    public ImageRequestWithAuth(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                                Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        this.errorListener = errorListener;
        setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, 0, 2.0F));//设置超时请求实例
        if(Constants.isMoni){
            VERSION = TextUtils.equals(Constants.client_version,"")?Utils.getVersionName():Constants.client_version;
            Client_ID = TextUtils.equals(Constants.client_id,"")?Utils.getDevice():Constants.client_id;
            DEVICE= TextUtils.equals(Constants.device_type,"")?DEVICE:Constants.device_type;
        }else{
            VERSION = Utils.getVersionName();
            Client_ID = Utils.getDevice();
        }
        // The map has to exist before CreateHeaders, which writes into it.
        headers = new HashMap<String, String>();
        // With no login info the token is the empty string, and CreateHeaders still sends it as an
        // empty access_token header.
        token = Constants.loginInfo == null?"":Constants.loginInfo.token;
        CreateHeaders();
    }

    protected void CreateHeaders() {
        headers.put("client_id", Client_ID);
        headers.put("device", DEVICE);
        headers.put("client_version", VERSION);
        // The header map carries plain "application/json", while getBodyContentType reports the
        // same type with a UTF-8 charset.
        headers.put("Content-Type", "application/json");
        headers.put("access_token", token);
        if(Constants.isMoni){
            headers.put("company", TextUtils.equals(Constants.company,"")?"":Constants.company);
        }else{
            headers.put("company", GlobalPamas.COMPANY);
        }
        // The operator name is sent as is, unless it holds non-ASCII characters; then it is URL encoded.
        headers.put("operation", encodeHeaderValue(NetUtil.getOperatorName(TahoeMOAApplication.getAppContext())));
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
        // the access token is kept out of the log
        Map<String, String> loggedHeaders = new HashMap<String, String>(headers);
        loggedHeaders.remove("access_token");
        Log.log("ImageRequestWithAuth", "headers==" + loggedHeaders.toString());
    }

    @Override
    public void deliverError(VolleyError error) {
        // Passes every error straight to the listener given to the constructor.
        errorListener.onErrorResponse(error);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    /**
     * Returns the value unchanged unless a character above 0x7e occurs. Characters at or below
     * 0x7e, including control characters, do not cause encoding. Null in gives null out.
     */
    static String encodeHeaderValue(String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < value.length(); i++) {
            // A single character above 0x7e causes the whole string to be encoded, ASCII included:
            // "Orange é" becomes "Orange+%C3%A9", while "Orange A" stays as it is, space and all.
            if (value.charAt(i) > 0x7e) {
                try {
                    return URLEncoder.encode(value, PROTOCOL_CHARSET);
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the raw value is sent.
                    return value;
                }
            }
        }
        return value;
    }
}
