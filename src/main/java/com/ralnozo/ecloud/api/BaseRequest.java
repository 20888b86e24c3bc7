/*
 * Base Volley request for the app's HTTP calls. Subclasses supply a URL path and a handleResponse
 * parser, and this class fills in the server address, retry policy, parameter map and delivery.
 * Endpoint addresses live in static fields that are set once when the class loads, chosen by the
 * is_publish flag. Volley calls parseNetworkResponse, which delegates to handleResponse, and then
 * calls deliverResponse with the parsed value.
 */
package com.ralnozo.ecloud.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralnozo.ecloud.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends Request<T> {
    protected static final String TAG = BaseRequest.class.getSimpleName();
    public static String pwdUrl;
    public static String FirstpwdUrl;
    private static String OA_URL;
    public static String dbcounturl;
    public static String mailcounturl;
    public static String homeDbUrl;
    /**
     * The first constructor prefixes relative paths with this base. Subclasses that use the second
     * constructor with append false build full URLs themselves, and the shown ones start from
     * PRE_API.
     */
    public static String API;
    public static String PRE_API;

    public static String perUrl;
    public static String getTokenUrl;//获取token
    public static String scheduleUnreadUrl;
    public static String forgetPwdUrl;//忘记密码

    /**
     * Read only in the static block below, which runs once at class load, so the chosen endpoints
     * stay fixed for the life of the process.
     */
    private static boolean is_publish = true;   //true:发布  false:测试

    static {
        if (is_publish) {
            OA_URL = "http://oa.corp.example";
            FirstpwdUrl = OA_URL + "/ekp/ralnozo/app/welcome.jsp";
            pwdUrl = OA_URL + "/ekp/ralnozo/app/changePwd.jsp";
            dbcounturl = OA_URL + "/ekp/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=getNotifyCount";
            mailcounturl = OA_URL + "/ekp/sys/common/json.jsp?s_bean=sysMailGetNotReadCountService&loginName=";
            homeDbUrl = OA_URL + "/ekp/sys/notify/mobile";
            API = "http://im.corp.example:8080/FilesService";
            perUrl = "http://im.corp.example:9010/RalnozoServer/DataService1?";
            getTokenUrl = "http://im.corp.example:9010/RalnozoServer/Gettoken?";
            PRE_API = "http://im.corp.example:8080";
            scheduleUnreadUrl = "http://oa02.corp.example/ekp/platform/taxin/findnoreadnum";
            forgetPwdUrl = "http://oa.corp.example/ekp/resource/forgotpwd/forgotpwd.jsp?code=taixin";
        } else {
            OA_URL = "http://oa01.corp.example:8080";
            FirstpwdUrl = OA_URL + "/ekp/ralnozo/app/welcome.jsp";
            pwdUrl = OA_URL + "/ekp/ralnozo/app/changePwd.jsp";
            dbcounturl = OA_URL + "/ekp/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=getNotifyCount";
            mailcounturl = OA_URL + "/ekp/sys/common/json.jsp?s_bean=sysMailGetNotReadCountService&loginName=";
            scheduleUnreadUrl = "http://testoa2.corp.example:8080/tahoe/platform/taxin/findnoreadnum";
            homeDbUrl = OA_URL + "/ekp/sys/notify/mobile";
            API = "http://im.corpdemo.example:8080/FilesService";
            PRE_API = "http://im.corpdemo.example:8080";
            perUrl = "http://im.corpdemo.example:9010/RalnozoServer/DataService1?";
            getTokenUrl = "http://im.corpdemo.example:9010/RalnozoServer/Gettoken?";
            forgetPwdUrl = "http://testoa.corp.example/ekp/resource/forgotpwd/forgotpwd.jsp?code=taixin";
        }

    }

    /**
     * Receives successful parsed results. deliverResponse calls it directly, so callers must pass
     * a listener.
     */
    protected Response.Listener<T> listener;
    protected Map<String, String> params;

    public interface HaHaErrorListener {
        void onErrorResponse(int statusCode, String errorMsg);
    }

    protected abstract T handleResponse(NetworkResponse response) throws Exception;

    public BaseRequest(String url, int method, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, API + url, errorListener);
        LogUtil.i("BaseRequest", "request url====>>>" + API + url);
        this.listener = listener;
        // The caller's map is copied, so later changes to it do not alter this request; null
        // params leave an empty map.
        this.params = new HashMap<>();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public BaseRequest(String url, boolean append, int method, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // With append true the path is joined to API as in the other constructor; with false the
        // url must already be absolute.
        super(method, append ? API + url : url, errorListener);
        LogUtil.i("BaseRequest", "request url====>>>" + url);
        this.listener = listener;
        this.params = new HashMap<>();
        if (params != null) {
            this.params.putAll(params);
        }
    }


    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
        LogUtil.i(TAG, "response:test:" + response);
        com.android.volley.Response<T> result;
        try {
            // Any exception from the subclass parser, JSON errors included, is caught below and
            // wrapped in a VolleyError, so the error listener receives it rather than the success
            // listener.
            T parsed = handleResponse(response);
            // parseCacheHeaders derives cache entry data from the response headers for Volley's
            // cache.
            result = com.android.volley.Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            result = com.android.volley.Response.error(new VolleyError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        this.listener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() {
        // Volley reads these for POST or PUT bodies. The shown subclasses use GET with empty maps,
        // so their data travels in the URL query.
        return this.params;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Builds a policy with a 30000 ms initial timeout, a retry limit of 1 and a backoff
        // multiplier of 1.0.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 1, 1.0f);
        return retryPolicy;
    }

}
