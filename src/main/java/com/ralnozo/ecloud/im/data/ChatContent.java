/*
 * Defines the column names for message storage. ChatContentColumns describes each message row:
 * chat and user ids, content, send, read, listen and receipt flags, attachment name, size, URL and
 * cloud file id, and message ids. ChatMemberColumns, AttachmentColumns and ChatReaderColumns name
 * smaller tables for chat members, per-attachment read state and per-user reader records. Only
 * ChatContents carries a MIME type pair and a content URI, built from the class's authority.
 */
package com.ralnozo.ecloud.im.data;

import android.net.Uri;

public class ChatContent {
    public interface ChatContentColumns {

        public static final String _ID = "_id";

        public static final String CHAT_ID = "chatid";

        public static final String USER_ID = "userid";

        public static final String CONTENT = "content";
        public static final String CONTENT_TYPE = "contenttype";
        public static final String CHAT_TIME = "chattime";
        public static final String SEND_FLAG = "sendflag";
        public static final String READ_FLAG = "readflag";
        public static final String ATTACHMENT = "attachment";
        public static final String RECEIPT = "receipt";
        public static final String FROMTOFLAG = "fromToFlag";
        public static final String ISAITE = "isaite";
        public static final String LISTEN_FLAG = "listenflag";
        public static final String ATTACHMENT_NAME = "attachment_name";
        public static final String ATTACHMENT_SIZE = "attachment_size";
        public static final String ATTACHMENT_URL = "attachment_url";
        public static final String OWNERID = "ownerid";
        public static final String MSG_TYPE = "msg_type";
        public static final String RECEIPT_TAG = "receipt_read_tag";
        /**
         * YUNFILEID maps to the column cloudfileid, so the constant name and the column name
         * differ.
         */
        public static final String YUNFILEID = "cloudfileid";
        public static final String READ_TIME = "readtime";
        public static final String MSG_ID = "msg_id";
        public static final String ISTHUMBNAIL = "isthumbnail";
        public static final String YHBY_READ_TAG = "yhby_read_tag";
        public static final String YHWY_SRC_MSG_ID = "yhwy_src_msg_id";
    }

    public interface ChatMemberColumns {
        public static final String _ID = "_id";

        public static final String USER_NAME = "username";

        public static final String USER_ID = "userid";
    }

    public interface AttachmentColumns {

        public static final String _ID = "_id";

        public static final String READ_FLAG = "read_flag";

        public static final String ATTACMENT_ID = "attachment_id";
    }


    public interface ChatReaderColumns {

        public static final String _ID = "_id";

        public static final String USER_NAME = "username";

        public static final String USER_ID = "userid";
        /**
         * This uses the same column name, msg_id, as ChatContentColumns.MSG_ID.
         */
        public static final String MSG_ID = "msg_id";
        /**
         * This is read_flag with an underscore, while ChatContentColumns.READ_FLAG is readflag;
         * they are different column names and cannot be swapped.
         */
        public static final String READ_FLAG = "read_flag";
        public static final String READ_TIME = "read_time";
    }


    public static final String AUTHORITY = "com.ralnozo.ecloud.im.chat_content";

    public static final class ChatContents {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_chat_content";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_chat_content";

        /**
         * The path is ecloud_chat_content under the chat_content authority.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/ecloud_chat_content");


    }
}
