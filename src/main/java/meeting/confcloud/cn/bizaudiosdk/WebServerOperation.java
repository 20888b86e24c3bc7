/*
 * Posts form data to two endpoints on WEB_DOMAIN, a constant from the implemented Constants
 * interface: auth returns the parsed reply, and recordOperationLog discards the reply. Both catch
 * every exception, so a failure only prints a stack trace and, for auth, yields null.
 */
package meeting.confcloud.cn.bizaudiosdk;

import android.content.Context;

import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 会议服务器的接口（同步调用，须在后台线程执行）
 */
public class WebServerOperation implements Constants {

    private static final String AUTH_URL = "http://" + WEB_DOMAIN + "/appapi/auth";
    private static final String RECORD_LOG_URL = "http://" + WEB_DOMAIN + "/appapi/recordOperationLog";

    private final OkHttpClient client = new OkHttpClient();

    /**
     * SDK 授权：token 为 MD5(channelId|key)，key 本身不发送。
     * 网络失败或应答无法解析时返回 null。
     */
    public GsonBeanAuthResult auth(String channelId, String token, String sdkVersion, Context context) {
        try {
            FormBody body = new FormBody.Builder()
                    .add("channelId", channelId)
                    .add("token", token)
                    .add("sdkVersion", sdkVersion)
                    .add("packageName", context.getPackageName())
                    .build();
            Request request = new Request.Builder().url(AUTH_URL).post(body).build();
            try (Response response = client.newCall(request).execute()) {
                // Any non-2xx status counts as failure; a 2xx reply is returned whatever its
                // status field says.
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                // A body that is not valid JSON makes Gson throw, which the catch below turns into
                // null.
                return new Gson().fromJson(response.body().string(), GsonBeanAuthResult.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 记录开会/入会操作日志，type 为 "start" 或 "join"
     */
    public void recordOperationLog(String type, String channelId, String meetingNo, String userName,
            String userId, String authId, String uId, String cuid) {
        try {
            FormBody body = new FormBody.Builder()
                    .add("type", type)
                    .add("channelId", channelId)
                    .add("meetingNo", meetingNo)
                    .add("userName", userName)
                    .add("userId", userId)
                    .add("authId", authId)
                    .add("uId", uId)
                    .add("cuid", cuid)
                    .build();
            Request request = new Request.Builder().url(RECORD_LOG_URL).post(body).build();
            // The reply is ignored but closed at once to free the connection.
            client.newCall(request).execute().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
