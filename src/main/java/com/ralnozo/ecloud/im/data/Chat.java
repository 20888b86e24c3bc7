/*
 * Names the columns of the chat-list table, one row per conversation, with user, chat id and type,
 * subject, content, news count, time, receipt, creator, deletion, message type, creation time, pin
 * and group-type fields. A second small table maps a group id to a timespan. The class also holds
 * the provider's MIME types and authority.
 */
package com.ralnozo.ecloud.im.data;

import android.net.Uri;

public class Chat {
    public interface ChatColumns {

        public static final String USER_ID = "userid";

        public static final String CHAT_ID = "chatid";

        public static final String CHAT_TYPE = "chattype";

        public static final String SUBJECT = "subject";
        public static final String CONTENT = "content";
        /**
         * This is the column "contenttype". Inside ChatColumns it shadows the outer MIME-type
         * constant of the same name, so code outside needs the qualified name Chat.CONTENT_TYPE to
         * reach the MIME string.
         */
        public static final String CONTENT_TYPE = "contenttype";
        public static final String NEWS_COUNT = "newcount";
        public static final String CHAT_TIME = "chattime";
        public static final String RECEIPT = "receipt";
        public static final String CREATOR_ID = "creatorid";
        public static final String DELETED = "deleted";
        public static final String MSG_TYPE = "msg_type";
        public static final String CREATE_TIME = "create_time";
        public static final String IS_TOP = "is_top";
        public static final String GROUP_TYPE = "group_type";
    }

    public interface GroupTimespanColumns {
        /**
         * The key constant here is named ID rather than _ID, but its column value is still _id.
         */
        public static final String ID = "_id";
        public static final String GROUP_ID = "group_id";
        public static final String TIMESPAN = "timespan";
    }

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/im_chat";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/im_chat";

    public static final String AUTHORITY = "com.ralnozo.ecloud.im.im_chat";
    /**
     * Built from "com.ralnozo.ecloud.im_chat", not from AUTHORITY ("com.ralnozo.ecloud.im.im_chat").
     * Matching this URI against AUTHORITY will fail.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ralnozo.ecloud.im_chat");

}
