/*
 * Holds endpoint constants for the meeting, workflow, file and conference services, and caches the
 * login token from shared preferences. Most endpoints come in a release form built on BRC and a
 * debug form built from BRC_TEST plus an explicit port through getHttpHeader. Each endpoint is a
 * String.format pattern whose %s slots callers fill in order. getToken loads the token lazily, and
 * clearToken erases both the stored and the cached copies.
 */
package com.ralnozo.ecloud.function;

import android.content.Context;
import android.text.TextUtils;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;

public class FunctionProfile {

    public static final boolean isDebug = false;

    public static final String BRC = "http://im.corp.example";
    public static final String BRC_TEST = "203.0.113.10";
    public static final String PORT_FILE = "8086";
    public static final String PORT_FILE_TEST = "8080";
    public static final String PORT_MEETING = "9013";
    public static final String PORT_UCCONF = "80";
    public static final String PORT_UCCONF_TEST = "8081";
    public static final String MEEING_USER_ID = "12551";

    public static final String BACKLOG_ID = "10001";
    public static final String NEWS_ID = "10003";
    public static final String MEETING_ID = "10002";

    public static final String PERMISSION_FORMAT = "http://im.corp.example:8086/FilesService/getUserPowerExtInfo?userid=%s";

    public static final String EFFACE_FORMAT = "http://im.corp.example/";

    public static final String DETAIL_URL_FORMAT_DEBUG = getHttpHeader(BRC_TEST, PORT_MEETING)
            + "/middleware/conference/getMeetingById?md5key=%s&timeStamp=%s&account=%s&access_token=%s&id=%s";

    public static final String LIST_URL_FORMAT_DEBUG = getHttpHeader(BRC_TEST, PORT_MEETING)
            + "/middleware/conference/getMeetingList?md5key=%s&timeStamp=%s&account=%s&access_token=%s&type=%s&showrows=%s&page=%s";

    public static final String BACKLOG_COUNT_FORMAT_DEBUG = getHttpHeader(BRC_TEST, PORT_MEETING)
            + "/middleware/conference/getTotal?access_token=%s&timestamp=%s&md5key=%s&account=%s";

    public static final String SIGN_FORMAT_DEBUG = getHttpHeader(BRC_TEST, PORT_MEETING)
            + "/middleware/conference/meetingSign?access_token=%s&id=%s&timestamp=%s&account=%s&md5key=%s&type=%s";

    public static final String DETAIL_URL_FORMAT = BRC
            + "/middleware/conference/getMeetingById?md5key=%s&timeStamp=%s&account=%s&access_token=%s&id=%s";

    public static final String LIST_URL_FORMAT = BRC
            + "/middleware/conference/getMeetingList?md5key=%s&timeStamp=%s&account=%s&access_token=%s&type=%s&showrows=%s&page=%s";

    /**
     * Slot order differs between endpoints: this one takes access_token first and md5key third,
     * while the detail and list formats start with md5key, so arguments must follow each pattern.
     */
    public static final String BACKLOG_COUNT_FORMAT = BRC
            + "/middleware/conference/getTotal?access_token=%s&timestamp=%s&md5key=%s&account=%s";

    public static final String SIGN_FORMAT = BRC
            + "/middleware/conference/meetingSign?access_token=%s&id=%s&timestamp=%s&account=%s&md5key=%s&type=%s";

    public static final String ACCRADITATION_MEMBER_FORMAT_DEBUG = getHttpHeader(BRC_TEST, PORT_MEETING)
            + "/middleware/longRange/workFlow/?bizId=%s&procUnitId=%s&taskId=%s&access_token=%s&account=%s&timestamp=%s&md5key=%s";

    public static final String ACCRADITATION_MEMBER_FORMAT = BRC
            + "/middleware/longRange/workFlow/?bizId=%s&procUnitId=%s&taskId=%s&access_token=%s&account=%s&timestamp=%s&md5key=%s";

    public static final String DETAIL_HEADER_URL_FORMAT = "http://api.corp.example:8088/open/org/list_person_image?access_token=%s&id=%s";

    public static final String SYSTEM_TIME_FORMAT_DEBUG = getHttpHeader(BRC_TEST, PORT_MEETING)
            + "/middleware/conference/getDateTime?account=%s&timeStamp=%s&md5key=%s";

    public static final String SYSTEM_TIME_FORMAT = BRC
            + "/middleware/conference/getDateTime?account=%s&timeStamp=%s&md5key=%s";

    /**
     * Unlike the other release URLs, this one appends PORT_FILE to BRC after a colon.
     */
    public static final String GROUP_SYNC_FORMAT = BRC + ":" + PORT_FILE
            + "/FilesService/usercommongroup?userid=%s&timestamp=%s&flag=%s";

    public static final String GROUP_SYNC_FORMAT_DEBUG = getHttpHeader(BRC_TEST, PORT_FILE_TEST)
            + "/FilesService/usercommongroup?userid=%s&timestamp=%s&flag=%s";

    public static final String UCCONF_UID = BRC + "/rest/fulltime/conference/accountInfo";

    /**
     * In-memory copy of the stored token; null or empty means getToken reads preferences again.
     */
    private static String TOKEN = null;

    public static String getHttpHeader(String ip, String port) {
        return String.format("http://%s:%s", ip, port);
    }

    public static String getToken() {
        // An empty value is never kept as a cached hit, so while no token is stored every call
        // rereads preferences and returns "".
        if (TextUtils.isEmpty(TOKEN)) {
            TOKEN = ECloudApp.i()
                    .getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename),
                            Context.MODE_PRIVATE).getString("token", "");
        }
        return TOKEN;
    }

    public static void clearToken() {
        // Writing null through the editor removes the "token" key, and commit writes synchronously
        // before the cache is cleared.
        ECloudApp.i().getSharedPreferences(ECloudApp.i().getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE).edit().putString("token", null).commit();
        TOKEN = null;
    }
}
