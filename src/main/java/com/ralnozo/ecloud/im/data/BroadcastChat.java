/*
 * Groups the column names of four broadcast-related tables under one class.
 * BroadcastContentColumns covers a sent broadcast's content and attachment fields,
 * BroadcastChatColumns a broadcast conversation, BroadcastReciverColumns the send status for each
 * receiving user or department, and BroadcastMemberColumns the receive time and counts for each
 * user. One authority and one content URI serve the whole class.
 */
package com.ralnozo.ecloud.im.data;

import android.net.Uri;

public class BroadcastChat {
    /**
     * The column chatid appears in the content, chat and receiver sets, and broadcast_id appears
     * in the content and member sets; these are the column names the tables have in common.
     */
    public interface BroadcastContentColumns {

        public static final String _ID = "_id";

        public static final String SELF_ID = "self_id";

        public static final String SEND_TIME = "sendtime";

        public static final String SEND_FLAG = "sendflag";

        public static final String ATTACHMENT = "attachment";
        public static final String BROADCAST_ID = "broadcast_id";
        public static final String CHAT_ID = "chatid";
        public static final String CONTENT = "content";
        /**
         * This CONTENT_TYPE is the column "contenttype", not the outer MIME string. Inside this
         * interface the inner constant shadows the outer one, so a plain reference here gets the
         * column name.
         */
        public static final String CONTENT_TYPE = "contenttype";
        public static final String TITLE = "title";
        public static final String RECIVERCOUNT = "reciver_count";
        public static final String ATTACHMENT_NAME = "attachment_name";
        public static final String ATTACHMENT_SIZE = "attachment_size";
        public static final String ATTACHMENT_URL = "attachment_url";
        public static final String EXT = "ext";


    }

    public interface BroadcastChatColumns {

        public static final String _ID = "_id";

        public static final String SELF_ID = "self_id";
        public static final String CONTENT = "content";
        public static final String CONTENT_TYPE = "contenttype";
        public static final String SUBJECT = "subject";
        public static final String CHAT_ID = "chatid";
        public static final String RECIVER = "reciver";
        public static final String SEND_TIME = "sendtime";


    }

    public interface BroadcastReciverColumns {

        public static final String _ID = "_id";

        public static final String CHATID = "chatid";

        public static final String USER_ID = "user_id";
        public static final String DEPT_ID = "dept_id";
        public static final String SEND_STATUS = "send_status";

    }

    public interface BroadcastMemberColumns {

        public static final String _ID = "_id";
        /**
         * This table spells its user column userid, while BroadcastReciverColumns uses user_id, so
         * the two constants are not interchangeable.
         */
        public static final String USER_ID = "userid";
        public static final String BROADCAST_ID = "broadcast_id";
        public static final String RECIVE_TIME = "recive_time";
        /**
         * TOTAL_COUNT maps to the column recive_count, so the constant name and the column name
         * differ.
         */
        public static final String TOTAL_COUNT = "recive_count";
        public static final String NEW_COUNT = "new_count";


    }

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/im_broadcast_chat";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/im_broadcast_chat";
    public static final String AUTHORITY = "com.ralnozo.ecloud.im.broadcast_chat";
    /**
     * The content URI is the bare authority with no path segment, unlike the other data classes,
     * which append a table path.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

}
