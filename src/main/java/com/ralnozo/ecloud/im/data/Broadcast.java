/*
 * Names the columns of the broadcast table (title, receiver and receiver id, content, sender, send
 * time, notice id, read flag, URL). It also holds the provider constants for the im_broadcast path
 * under the broadcast authority.
 */
package com.ralnozo.ecloud.im.data;

import android.net.Uri;

public class Broadcast {

    public interface BroadcastColumns {

        public static final String _ID = "_id";

        public static final String TITLE = "title";

        public static final String RECVER = "recver";

        public static final String CONTENT = "content";

        public static final String SENDER_NAME = "sender";
        public static final String SEND_TIME = "sendtime";
        public static final String NOTICE_ID = "noticeid";
        public static final String READ_FLAG = "read_flag";
        public static final String RECVER_ID = "recverid";
        public static final String URL = "url";

    }

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/im_broadcast";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/im_broadcast";
    public static final String AUTHORITY = "com.ralnozo.ecloud.im.broadcast";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/im_broadcast");
    /**
     * CONTENT_URI_WORK is built from the same authority and path as CONTENT_URI, so the two URIs
     * are equal and any matcher treats them as one route.
     */
    public static final Uri CONTENT_URI_WORK = Uri.parse("content://" + AUTHORITY
            + "/im_broadcast");
}
