/*
 * Static helpers for the app's WebView pages. They copy login and device details into the WebView
 * cookie store before a URL is loaded, and when Constants.isMoni is set they also send them as
 * request headers. They also parse values out of custom-scheme URLs, build local cache paths for
 * downloaded documents, classify files by extension and call named JavaScript callbacks with
 * escaped data. loadUrl calls synCookies for GlobalPamas.BASE_URL_MY and for the target URL before
 * each load. The message helpers mark a message read through MessagesLogic or in the local message
 * table for the current user.
 */
package com.priderix.android.utility;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.DBmodel.MyCollectEntity;
import com.priderix.android.Logic.MessagesLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.model.FileType;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    public static boolean isRemove = false;

    public static void synCookies(Context context, String url) {
        String myUrl=url;

        CookieManager cookieManager = CookieManager.getInstance();
        StringBuffer cookieBuffer = new StringBuffer();
        LoginDao loginDao = new LoginDao(context);
        String cookie = loginDao.getCookie();

        if (!TextUtils.isEmpty(cookie)) {
            cookieBuffer.append(cookie);
            // CookieManager.setCookie takes one cookie per call, so the stored header-style string
            // is split on ';' and each piece is set on its own; pieces of two characters or fewer,
            // such as a leftover from a trailing ';', are skipped.
            String[] cookies=cookieBuffer.toString().split(";");
            for (String c:cookies) {
                if(c.length()>2){
                    cookieManager.setCookie(myUrl, c.trim());
                }
            }
        }
        cookieManager.setAcceptCookie(true);


        if(Constants.isMoni){
            // In isMoni mode each field can be overridden from Constants, with the live device id,
            // "android" or the version name used when the override is empty.
            String client_id=Constants.client_id == ""?Utils.getDevice():Constants.client_id;
            String device=Constants.device_type == ""?"android":Constants.device_type;

            String company=Constants.company == ""?"":Constants.company;
            String clientVersion=Constants.client_version == ""?Utils.getVersionName():Constants.client_version;

            cookieManager.setCookie(myUrl, "client_id=" + client_id);
            cookieManager.setCookie(myUrl, "device=" + device);
            cookieManager.setCookie(myUrl, "company=" + company);
            cookieManager.setCookie(myUrl, "client_version=" + clientVersion);
        }else{
            cookieManager.setCookie(myUrl, "client_id=" + Utils.getDevice());
            cookieManager.setCookie(myUrl, "device=android");
            cookieManager.setCookie(myUrl, "company=" + GlobalPamas.COMPANY);
            cookieManager.setCookie(myUrl, "client_version=" + Utils.getVersionName());
        }

        // The token cookie is added only when the current user has one, so a logged-out request
        // carries no access_token.
        String access_token = LoginInfo.getCurrentUserToken(context);

        if (!TextUtils.isEmpty(access_token)){
            cookieManager.setCookie(myUrl, "access_token=" + access_token);
        }
        cookieManager.setCookie(myUrl, "Content-Type=application/json");

        try {
            // The operator name is URL-encoded because a raw value could hold ';', ',' or
            // non-ASCII text that would break the cookie string; getHeaders sends the same value
            // unencoded.
            cookieManager.setCookie(myUrl, "operation=" + URLEncoder.encode(NetUtil.getOperatorName(context),"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Maps the network state code to a label: 0 none, 1 WIFI, 2 to 4 the matching generation
        // and 5 the bare "5"; any other code adds no netstatus cookie.
        switch (NetUtil.getNetworkState(TahoeMOAApplication.getAppContext())) {
            case 2:
                cookieManager.setCookie(myUrl, "netstatus=2G");
                break;
            case 3:
                cookieManager.setCookie(myUrl, "netstatus=3G");
                break;
            case 4:
                cookieManager.setCookie(myUrl, "netstatus=4G");
                break;
            case 5:
                cookieManager.setCookie(myUrl, "netstatus=5");
                break;
            case 0:
                cookieManager.setCookie(myUrl, "netstatus=NoNetWork");
                break;
            case 1:
                cookieManager.setCookie(myUrl, "netstatus=WIFI");
                break;
        }

        Log.log(TAG, "cookieBuffer==" + cookieBuffer.toString());
        Log.log(TAG, myUrl+">>cookieManager>>" + cookieManager.getCookie(myUrl));
    }


    /**
     * Builds the same client fields as synCookies as a header map, which loadUrl uses only in
     * isMoni mode; the map is rebuilt on each call, so the token and network state are current.
     */
    public static HashMap<String, String> getHeaders(Context context){
        HashMap<String, String> headers=new HashMap<>();

        if(Constants.isMoni) {
            headers.put("client_id", Constants.client_id == "" ? Utils.getDevice() : Constants.client_id);
            headers.put("device", Constants.device_type == "" ? "android" : Constants.device_type);
            headers.put("client_version", Constants.client_version == "" ? Utils.getVersionName() : Constants.client_version);
            headers.put("company", Constants.company == "" ? "" : Constants.company);
        }else{
            headers.put("client_id", Utils.getDevice());
            headers.put("device", "android");
            headers.put("client_version", Utils.getVersionName());
            headers.put("company", GlobalPamas.COMPANY);
        }

        String access_token = LoginInfo.getCurrentUserToken(context);

        if (!TextUtils.isEmpty(access_token)){
            headers.put("access_token", access_token);
        }

        headers.put("Content-Type", "application/json");
        headers.put("operation", NetUtil.getOperatorName(TahoeMOAApplication.getAppContext()));

        switch (NetUtil.getNetworkState(TahoeMOAApplication.getAppContext())) {
            case 2:
                headers.put("netstatus","2G");
                break;
            case 3:
                headers.put("netstatus","3G");
                break;
            case 4:
                headers.put("netstatus","4G");
                break;
            case 5:
                headers.put("netstatus","5");
                break;
            case 0:
                headers.put("netstatus","NoNetWork");
                break;
            case 1:
                headers.put("netstatus","WIFI");
                break;
        }

        // 1 = English
        if(GlobalPamas.language==1){
            headers.put("language", "en");
        }

        Log.log(TAG, "headers==" + headers.toString());
        return headers;
    }


    public static void loadUrl(Activity activity, String url,BridgeWebView web) {
        try {
            // Cookies are synced for both the base URL and the target URL, so requests to either
            // host carry the login and client fields.
            synCookies(activity,GlobalPamas.BASE_URL_MY);
            synCookies(activity,url);
            if(Constants.isMoni){
                web.loadUrl(url,getHeaders(activity));
            }else{
                web.loadUrl(url);
            }
            Log.log(TAG, "loadUrl-->"+url);
        }catch (Exception e){
            Log.log(TAG, "HtmlViewActivity加载html过大异常" + e.toString());
            // Any failure while loading shows a toast and finishes the activity, so the screen
            // closes instead of staying blank.
            Toast.makeText(activity,activity.getString(R.string.htmlview_loadUrl_error),Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    /**
     * loadUrl(Activity activity, String url,BridgeWebView web)的重载，接受Context，
     * 出错时不关闭页面
     *
     * @param activity: 上下文
     * @param url: 加载的url
     * @param web: BridgeWebView子类对象
     */
    public static void loadUrl(Context activity, String url,BridgeWebView web) {
        // Same steps as the Activity overload, but a failure only shows the toast because a plain
        // Context has no screen to finish.
        try {
            synCookies(activity,GlobalPamas.BASE_URL_MY);
            synCookies(activity,url);
            if(Constants.isMoni){
                web.loadUrl(url,getHeaders(activity));
            }else{
                web.loadUrl(url);
            }
            Log.log(TAG, "loadUrl-->"+url);
        }catch (Exception e){
            Log.log(TAG, "HtmlViewActivity加载html过大异常" + e.toString());
            Toast.makeText(activity,activity.getString(R.string.htmlview_loadUrl_error),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 看到协议
     * @param oUrl
     * @param agreement
     * @return
     */

    public static boolean isAgreement(String oUrl,String agreement){
        // Plain substring test, so the agreement marker may appear anywhere in the URL, not only
        // as its scheme.
        return oUrl.contains(agreement);
    }

    /**
     * JS 方法
     * @param url
     * @param urlStr
     * @return
     */
    public static String getJSMethod(String url,String urlStr,String fuhao){
      String dataStr = "";
      // fuhao is passed to String.split as a regular expression, so separators such as '?' or '|'
      // must be escaped by the caller.
      String[] spStr = url.split(fuhao);

      for (String str : spStr) {
        if(str.contains(urlStr)) {
          dataStr = str;
          break;
        }
      }
      String method="";
      String[] kv = dataStr.split("=");
      // When no piece matches, dataStr stays empty, split yields a single element and the method
      // returns an empty string.
      if (kv.length > 1) {
        method = kv[1];
      }

      Log.log(TAG, "methor-->" + method);
      return method;
    }

    /**
     * Builds an unsaved collection entry for the current user; it is only returned, so the caller
     * must store it.
     */
    public static MyCollectEntity addCollect( Context context,String backUrl,String title){
        String toUserId = LoginInfo.getCurrentUserID(context)+"";
        String time = Utils.getCurrentTime();
        MyCollectEntity entity = new MyCollectEntity();

        entity.collectionTime = time;
        entity.detailUrl = backUrl;
        // A null or blank title falls back to the collection time so the entry always has a
        // display title; source and type still take the raw title, which may be null.
        if(title == null || title.trim().equals("")) {
            entity.title = time;
        }else {
            entity.title = title;
        }

        entity.toUserID = toUserId;
        entity.source = title;
        entity.type = title;
        return entity;

    }

    /**
     * Returns the full path for a cached document and makes sure its folder exists, but does not
     * create the file itself.
     */
    public static String dealFile(String timeTitle, String url,String myFileNameGBK,String end){
        String userName = "";
        // Without login info the user part of the path is empty, so files land directly under the
        // shared docment folder.
        if (Constants.loginInfo != null) {
            userName = Constants.loginInfo.userName;
        }
        String path;
        if (timeTitle == null) {
            path = Constants.CACHE_STORE_PATH + userName + "/docment/" + myFileNameGBK;
        } else {
            // Example: timeTitle "10:30、A" becomes the folder name "10_30A", with ':' turned into
            // '_' and '、' removed.
            path = Constants.CACHE_STORE_PATH + userName + "/docment/" + (timeTitle.replace(":",
                    "_").replace("、",""))+"/"+myFileNameGBK;
        }

        File docments;
        if (timeTitle == null) {
            docments = new File(Constants.CACHE_STORE_PATH + userName + "/docment/");
        } else {
            docments = new File(Constants.CACHE_STORE_PATH + userName + "/docment/"
                    + (timeTitle.replace(":", "_").replace("、","")));
        }

        if (!docments.exists()) {
            docments.mkdirs();
        }
        // If a plain file already holds the folder name, it is deleted and the directory is
        // recreated so the returned path can be written.
        if (!docments.isDirectory()) {
            docments.delete();
            docments.mkdirs();
        }

        //加载的时候 动态生成的文件夹 加因此文件.nomedia
        File nomedia = new File(docments, ".nomedia");
        // An empty .nomedia file makes the Android media scanner skip this folder, so cached
        // images stay out of media listings; a failure to create it is only printed.
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 判断文件类型是doc,pdf,xls,ppt,jpg,jpeg,png,txt,rar,zip,pic
     * @param end：文件结尾
     * @return boolean:看上面描述就知道是干嘛
     */

    public static boolean isTypeTrue(String end){
        // Matching is by substring, so "docx" passes via "doc" and "xlsx" via "xls"; the result is
        // true when any listed fragment appears.
        return !(!end.contains("doc") && !end.contains("pdf") && !end.contains("xls") && !end.contains
                ("ppt") && !end.contains("jpg") && !end.contains("jpeg") && !end.contains
                ("png") && !end.contains("txt") && !end.contains("text")&& !end.contains("rar") && !end
                .contains("gif") && !end
                .contains("bmp") && !end.contains("zip") && !end.contains("pic") && !end
                .contains("mpp") && !end.contains("text")
                );
    }

    /**
     * 获取文件类型资源
     * @param context：上下文
     * @param end：文件结尾
     * @return FileType：返回文件描述和类型imageID
     */

    public static FileType getFileType(Context context,String end){
        // Branches are tested in order and the first match wins, so a value holding both "doc" and
        // "pdf" is reported as a document.
        FileType fType=new FileType();
        fType.tName=context.getString(R.string.htmlview_file_txt);
        fType.tCode=R.drawable.file_txt;
        if(end.contains("doc")){
            fType.tName=context.getString(R.string.htmlview_file_doc);
            fType.tCode=R.drawable.file_doc;
        }else if(end.contains("pdf")){
            fType.tName=context.getString(R.string.htmlview_file_pdf);
            fType.tCode=R.drawable.file_pdf;
        }else if(end.contains("xls")){
            fType.tName=context.getString(R.string.htmlview_file_xls);
            fType.tCode=R.drawable.file_xlsx;
        }else if(end.contains("ppt")){
            fType.tName=context.getString(R.string.htmlview_file_ppt);
            fType.tCode=R.drawable.file_ppt;
        }else if(end.contains("jpg")||end.contains("jpeg")||end.contains("png")||end.contains
                ("gif")||end.contains("bmp")||end.contains("pic")){
            fType.tName=context.getString(R.string.htmlview_file_pic);
            // The picture branch stores 6 in tCode instead of a drawable resource id, so callers
            // reading tCode must handle this case apart.
            fType.tCode=6;
        }else if(end.contains("txt")||end.contains("text")){
            fType.tName=context.getString(R.string.htmlview_file_txt);
            fType.tCode=R.drawable.file_txt;
        }else if(end.contains("rar")){
            fType.tName=context.getString(R.string.htmlview_file_zip);
            fType.tCode=R.drawable.file_rar;
        }else if(end.contains("zip")){
            fType.tName=context.getString(R.string.htmlview_file_zip);
            fType.tCode=R.drawable.file_zip;
        }else{
            fType.tName = context.getString(R.string.htmlview_file_xx);
            fType.tCode=R.drawable.file_unknown;
        }
        return fType;
    }

    /**
     * web js 加载js方法
     * @param callBack：js方法
     * @param data：方法参数
     * @param wv：js接收的web
     */

    public static void loadClickItemJSData(String callBack, String data, BridgeWebView wv) {
        // The call is made only when callBack is a dotted identifier; otherwise nothing is sent to
        // the page.
        if (callBack != null && isJSFunctionName(callBack)) {
            String jsData = "javascript:" + callBack + "('" + escapeJSString(data) + "');";
            wv.loadUrl(jsData);
        }
    }

    /**
     * Accepts names like "window.app.cb": each dot-separated part must be a non-empty Java
     * identifier, which also admits '$' and Unicode letters.
     */
    private static boolean isJSFunctionName(String name) {
        // The -1 limit keeps empty trailing parts, so "app." or ".cb" are rejected rather than
        // trimmed.
        String[] parts = name.split("\\.", -1);
        for (String part : parts) {
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String escapeJSString(String value) {
        // A null value becomes the text null, which the caller places inside quotes, so the page
        // receives the string 'null'.
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * oa提交文档失败？
     * @param oUrl
     * @return
     */

    public static String oaSubmitFailed(String oUrl) {
        // replace removes every occurrence of the prefix, not only a leading one.
        return oUrl.replace("oasubmitfailed://","");
    }

    /**
     * 调用已读回调
     * @param msgID
     */
    public static void callReadInterface(int msgID) {
        // -1 marks the absence of a message id, in which case no read call is made.
        if (msgID != -1) {
            MessagesLogic logic = new MessagesLogic();
            logic.read(msgID);
        }
    }

    /**
     * 设置该消息已经阅读
     * @param context
     * @param msgID：消息ID
     */
    public static void setMessageIsRead(Context context, int msgID) {
        MessageOperateDao msgDao = new MessageOperateDao(context);
        int userID = LoginInfo.getCurrentUserID(context);
        // The lookup is scoped to the current user; if no matching row exists, the method does
        // nothing.
        MessageModel msg = msgDao.queryMessage(msgID, userID);
        if (msg != null) {
            msg.is_read = 1;
            msgDao.update(msg);
        }
    }

    public static void subUnreadCount(Context context,int isRead,int moduleID,int todoType,int toUserID){
    }

    /**
     * Rebuilds a download URL from a custom-scheme link; url must have at least 11 characters, or
     * substring throws.
     */
    public static String dowloadOrintent(String url, String end){
        String myFileNameUTF_8="";
        String decodedUrl =url.substring(11,url.length()).replace
                ("http/","http://").replace("https/","https://");
        // type is the text after the last '.'; when it fails isTypeTrue, the empty string is
        // returned.
        String type = decodedUrl.substring(decodedUrl.lastIndexOf(".") + 1);

        // 文件名在最后一个 # 之后
        if(isTypeTrue(type)){
               // If there is no '#', lastIndexOf gives -1 and the whole decoded URL is returned.
               myFileNameUTF_8 = decodedUrl.substring(decodedUrl.lastIndexOf("#") + 1);
        }

        return myFileNameUTF_8;
    }


}
