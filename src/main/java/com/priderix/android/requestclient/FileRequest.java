/*
 * Builds multipart/form-data upload requests for Volley and hands each parsed result of type T to
 * the success listener. The constructor makes a random boundary, derives the part-opening line,
 * closing line and Content-Type from it, and builds the header map once; Volley later reads that
 * map through getHeaders. The boundary fields are public so a subclass can frame the parts of the
 * body it writes, and parseNetworkResponse, which is abstract in Request, is left to that
 * subclass. VERSION, Client_ID and DEVICE are static, so every instance shares them and each
 * construction outside the simulate/load path overwrites them.
 */
package com.priderix.android.requestclient;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.NetUtil;
import com.priderix.android.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 上传文件 根据请求返回的类型封装到相应的Model
 */
public abstract class FileRequest<T> extends Request<T> {

    /**
     * Sixty seconds, used below as the initial timeout with zero retries, so the 2.0 backoff
     * multiplier never takes effect.
     */
    public static final int SOCKET_TIMEOUT = 60 * 1000;
    /**
     * CRLF ends each multipart header line and part; boundaryLine and boundaryEnd end with the
     * same sequence.
     */
    public static final String STR_CR_LF = "\r\n";
    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Characters to be used for auto-generating boundary.
     **/
    private static final char[] MULTIPART_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private final String TAG = "FileRequest";
    private final Response.Listener<T> mListener;

    public static String VERSION;
    public static String Client_ID;
    public static String DEVICE = "android";
    /**
     * Thirty characters picked at random from the 64-character alphabet above, generated anew for
     * every request.
     */
    public final String boundary;
    public final String prefix = "--";
    /**
     * boundaryLine opens each part as "--" + boundary + CRLF; boundaryEnd appends an extra "--"
     * before the CRLF to close the whole body.
     */
    public final String boundaryLine;
    public final String boundaryEnd;
    /**
     * Joined with the boundary into mimeType, which both the Content-Type header and
     * getBodyContentType report, so the server can split the body at the same boundary.
     */
    private String MULTIPART_FORM_DATA = "multipart/form-data";
    private final String mimeType;
    /**
     * Built once in the constructor and returned as is by getHeaders; subclasses may add entries.
     */
    protected Map<String, String> headers;
    /**
     * Read once at construction; each goes into the headers only when non-empty.
     */
    private String token;
    private String cookie;

    public FileRequest(int method, String url, String requestBody,Response.Listener<T> listener,
                       Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        StringBuilder buf = new StringBuilder();
        // The boundary only has to avoid appearing inside the uploaded content, so a plain Random
        // is used here.
        Random rand = new Random();
        for (int i = 0; i < 30; i++)
        {
            buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        boundary = buf.toString();
        // For example, a boundary "aB3x…" gives the line "--aB3x…\r\n" and the end marker
        // "--aB3x…--\r\n".
        boundaryLine = "--" + boundary + "\r\n";
        boundaryEnd = "--" + boundary + "--\r\n";
        mimeType = MULTIPART_FORM_DATA + ";boundary=" + boundary;
        // The cookie and mimeType must be set before CreateHeaders runs, because it reads both
        // fields.
        cookie = new LoginDao(TahoeMOAApplication.getAppContext()).getCookie();
        mListener = listener;
        headers = new HashMap<String, String>();
        if(Constants.isMoni){
            // In simulate mode, simulate/load requests carry only these two headers: no token,
            // cookie or client info. Their Content-Type carries the body's boundary.
            if(url.contains("simulate/load")){
                headers.put("simulate", "1");
                headers.put("Content-Type", mimeType);
            }else {
                // A non-empty value in Constants wins; an empty one falls back to the value read
                // from the device.
                VERSION = TextUtils.equals(Constants.client_version,"")?Utils.getVersionName():Constants.client_version;
                Client_ID = TextUtils.equals(Constants.client_id,"")?Utils.getDevice():Constants.client_id;
                DEVICE= TextUtils.equals(Constants.device_type,"")?DEVICE:Constants.device_type;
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
        // requestBody is used only for this log line and is not kept by this class.
        Log.log(TAG,"NewcgRequest-Volley-Request==" + requestBody);
        Log.log(TAG,"NewcgRequest-Volley-URL==" + url);
    }

    /**
     * Fills the request headers: client info, network state, company, language and credentials.
     */
    protected void CreateHeaders()
    {
        headers.put("client_id", Client_ID);
        headers.put("device", DEVICE);
        headers.put("client_version", VERSION);
        headers.put("Content-Type", mimeType);
        // The operator name is URL-encoded as UTF-8; if encoding fails, the map simply has no
        // "operation" entry.
        try {
            headers.put("operation", URLEncoder.encode(NetUtil.getOperatorName(TahoeMOAApplication.getAppContext()), PROTOCOL_CHARSET));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Maps the state code to a label, so 0 becomes the literal text "null"; any code outside 0
        // to 5 adds no netstatus header.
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
        if (!TextUtils.isEmpty(token))
            headers.put("access_token", token);
        if (!TextUtils.isEmpty(cookie))
            headers.put("Cookie", cookie);
        // credentials are kept out of the log
        Map<String, String> loggedHeaders = new HashMap<String, String>(headers);
        // The copy lets the log omit credentials while the real map keeps them.
        loggedHeaders.remove("access_token");
        loggedHeaders.remove("Cookie");
        Log.log(TAG, "headers==" + loggedHeaders.toString());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        return headers;
    }

    @Override
    protected void deliverResponse(T response)
    {
        mListener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return mimeType;
    }

}
