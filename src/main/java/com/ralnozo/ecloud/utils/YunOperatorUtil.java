/*
 * Client for the cloud-disk server. Every URL starts from baseUrl and every request goes through
 * call, which returns the parsed JSON object or null. Results come back as return values or
 * through the listener. The cloud token is read lazily by yunToken, which falls back to
 * getYunToken and caches the result, so the first save, upload or preview may make two HTTP
 * requests.
 */
package com.ralnozo.ecloud.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * e信云盘：保存聊天附件、上传本地文件、取预览地址。云盘服务器地址为 R.string.yun_url，接口（应答均为 JSON 对象）：
 * GET /token?imtoken=&amp;code= 得 {"token"}（未授权时为空）；GET /oauth?imtoken= 为授权网页；
 * POST /save（表单 token、fileurl、filename）得 {"file_id","state"}，保存未完成时 file_id 为 0、state 为 "saving"；
 * POST /upload?token=&amp;filename=（multipart 字段 "file"）得 {"file_id"}；GET /preview?token=&amp;file_id= 得 {"url"}。
 * imtoken 为登录 IM 时保存的 "token"，云盘token保存在同一 SharedPreferences 的 "yuntoken"。
 * 所有方法都发同步请求，须在后台线程调用。
 */
public class YunOperatorUtil {
    private static final String PREF_YUN_TOKEN = "yuntoken";

    private final YunOperatorListener listener;
    /**
     * One client per instance, reused by every request so connections are pooled.
     */
    private final OkHttpClient client = new OkHttpClient();

    public YunOperatorUtil(YunOperatorListener listener) {
        this.listener = listener;
    }

    /**
     * 向云盘取本用户的token（code 为授权码，可为空），取到后保存；未授权或失败时返回 null
     */
    public String getYunToken(Context context, String code) {
        HttpUrl url = baseUrl("token").newBuilder()
                .addQueryParameter("imtoken", imToken(context))
                .addQueryParameter("code", code == null ? "" : code)
                .build();
        JSONObject json = call(new Request.Builder().url(url).build());
        // optString gives "" for a missing key, which the next check treats like a failed call.
        String token = json == null ? null : json.optString("token");
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // Cached so that later calls through yunToken skip this request.
        prefs(context).edit().putString(PREF_YUN_TOKEN, token).commit();
        return token;
    }

    /**
     * 在浏览器中打开云盘授权页
     */
    public void yunOauth(Context context) {
        HttpUrl url = baseUrl("oauth").newBuilder()
                .addQueryParameter("imtoken", imToken(context))
                .build();
        // Authorization finishes in the browser; this method returns without waiting for or
        // checking the result.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 把服务器上的附件（params: fileurl、filename、id）存入云盘。结果交给 onOperatorSuccess：
     * 服务器应答的字段，另加 "_id"（即 params 的 id）和 "file_name"；失败时 onOperatorFail(0)
     */
    public void saveFileToCloud(Context context, Map<String, String> params) {
        RequestBody body = new FormBody.Builder()
                .add("token", yunToken(context))
                .add("fileurl", nonNull(params.get("fileurl")))
                .add("filename", nonNull(params.get("filename")))
                .build();
        JSONObject json = call(new Request.Builder().url(baseUrl("save")).post(body).build());
        if (json == null) {
            // Type 0 marks a failed save; the HTTP status or parse error is only logged inside
            // call.
            listener.onOperatorFail(0);
            return;
        }
        // Every server field is copied as text, so a numeric file_id of 0 arrives as "0", and
        // state passes through for the caller to spot a pending save.
        Map<String, String> results = toMap(json);
        results.put("_id", nonNull(params.get("id")));
        // A file_name supplied by the server wins; the local name is only a fallback.
        if (!results.containsKey("file_name")) {
            results.put("file_name", nonNull(params.get("filename")));
        }
        listener.onOperatorSuccess(results);
    }

    /**
     * 上传本地文件（params: attachment 为路径、filename、id）到云盘，结果同 saveFileToCloud；失败时 onOperatorFail(2)
     */
    public void upLoadFileToYun(Context context, Map<String, String> params) {
        File file = new File(nonNull(params.get("attachment")));
        // A missing or empty filename falls back to the file's own name, e.g. "/sdcard/a/b.pdf"
        // gives "b.pdf".
        String fileName = TextUtils.isEmpty(params.get("filename")) ? file.getName() : params.get("filename");
        // Directories and missing paths are rejected before any network work.
        if (!file.isFile()) {
            listener.onOperatorFail(2);
            return;
        }
        HttpUrl url = baseUrl("upload").newBuilder()
                .addQueryParameter("token", yunToken(context))
                .addQueryParameter("filename", fileName)
                .build();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName,
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        JSONObject json = call(new Request.Builder().url(url).post(body).build());
        // Unlike saveFileToCloud, an answer without file_id also counts as failure here.
        if (json == null || TextUtils.isEmpty(json.optString("file_id"))) {
            listener.onOperatorFail(2);
            return;
        }
        Map<String, String> results = toMap(json);
        results.put("_id", nonNull(params.get("id")));
        if (!results.containsKey("file_name")) {
            results.put("file_name", fileName);
        }
        listener.onOperatorSuccess(results);
    }

    /**
     * 云盘文件的在线预览地址，失败时为 ""
     */
    public String getPreviewYunUrl(Context context, long fileid) {
        HttpUrl url = baseUrl("preview").newBuilder()
                .addQueryParameter("token", yunToken(context))
                .addQueryParameter("file_id", String.valueOf(fileid))
                .build();
        JSONObject json = call(new Request.Builder().url(url).build());
        // A missing url key also yields "", the same as a failed request.
        return json == null ? "" : json.optString("url");
    }

    private String yunToken(Context context) {
        String token = prefs(context).getString(PREF_YUN_TOKEN, null);
        // An empty token triggers a fetch just as an absent one does; if the fetch fails, the
        // caller gets "" and nothing is stored.
        if (TextUtils.isEmpty(token)) {
            token = getYunToken(context, "");
        }
        return token == null ? "" : token;
    }

    private String imToken(Context context) {
        return prefs(context).getString("token", "");
    }

    private SharedPreferences prefs(Context context) {
        // The same private preferences file that RsaUtils uses, named by the packagename string
        // resource.
        return context.getSharedPreferences(context.getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);
    }

    private HttpUrl baseUrl(String path) {
        // The base address comes from ECloudApp for R.string.yun_url; HttpUrl.get throws
        // IllegalArgumentException if the joined text is not a valid http or https URL.
        return HttpUrl.get(ECloudApp.i().GetProperURL(R.string.yun_url) + "/" + path);
    }

    /**
     * 200 且应答为 JSON 对象时返回它，否则 null
     */
    private JSONObject call(Request request) {
        // try-with-resources closes the response, which frees its connection even on an early
        // return.
        try (Response response = client.newCall(request).execute()) {
            if (response.code() != 200 || response.body() == null) {
                // Any status other than 200, including other 2xx codes, is logged with the path
                // and code and treated as failure.
                DBLog.writeLoseMesage("YunOperatorUtil " + request.url().encodedPath() + " http Response Code:" + response.code());
                return null;
            }
            // A JSON array or plain-text body throws JSONException and also yields null.
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested objects and arrays become their JSON text, and numbers and booleans become
            // their string form.
            map.put(key, json.optString(key));
        }
        return map;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Callbacks run on the thread that called the operation, not necessarily the main thread.
     */
    public interface YunOperatorListener {
        /** results 含 file_id、_id、file_name，保存未完成时另有 state 为 "saving" */
        void onOperatorSuccess(Map<String, String> results);

        /** type 0 保存失败，2 上传失败 */
        void onOperatorFail(int type);
    }
}
