/*
 * Shared constants: a web domain, the JSON result code 100 that marks success, and unset
 * cloud-drive credentials.
 */
package meeting.confcloud.cn.bizaudiosdk;

public interface Constants {
    String WEB_DOMAIN = "conference.example";

    int JSON_RESULT_SUCCESS = 100;


    String DROPBOX_APP_KEY = null;
    String DROPBOX_APP_SECRET = null;
    String ONEDRIVE_CLIENT_ID = null;
    String GOOGLE_DRIVE_CLIENT_ID = null;
}
