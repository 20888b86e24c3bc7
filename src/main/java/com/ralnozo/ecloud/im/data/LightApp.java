/*
 * Names the columns of the light-app table: user id, app id, name, logo and app URLs, tip, order,
 * update time, auth type and unread count. Unlike the other data classes, it declares no
 * authority, MIME type or content URI.
 */
package com.ralnozo.ecloud.im.data;

public class LightApp {
    public interface LightAppColumns {
        public static final String _ID = "_id";
        public static final String USER_ID = "user_id";
        public static final String App_LOGO_URL = "app_logo_url";
        public static final String App_NAME = "app_name";
        public static final String App_URL = "app_url";
        public static final String App_ID = "app_id";
        public static final String APP_TIP = "app_tip";
        public static final String APP_ORDER = "app_order";
        public static final String APP_UPDATE_TIME = "app_update_time";
        public static final String APP_AUTHTYPE = "app_authtype";
        public static final String APP_UNREADCOUNT = "app_unreadcount";
    }
}
