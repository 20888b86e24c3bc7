/*
 * Names the columns of the fixed-group table and holds its provider constants. The columns cover
 * the group name and id, user id and user type, group time, creator, notice, member count, and
 * change-id and change-time columns for both the notice and the name. The provider constants use
 * the shared base authority and the fixedgroup path.
 */
package com.ralnozo.ecloud.im.data;

import android.net.Uri;

public class FixedGroup {

    public interface FixedGroupColumns {

        public static final String _ID = "_id";

        public static final String GROUP_NAME = "groupname";

        public static final String GROUP_ID = "groupid";

        public static final String USER_ID = "userid";

        public static final String USER_TYPE = "usertype";
        public static final String GROUP_TIME = "grouptime";
        public static final String CREATER_ID = "createrid";
        public static final String GROUP_NOTICE = "groupnotice";
        public static final String GROUP_NOTICE_CHANGE_ID = "noticechangeid";
        public static final String GROUP_USER_NUMBER = "groupusernumber";
        public static final String GROUP_NOTICE_CHANGE_TIME = "noticechangetime";
        public static final String GROUP_NAME_CHANGE_ID = "namechangeid";
        public static final String GROUP_NAME_CHANGE_TIME = "namechangetime";
    }

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/fixedgroup";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/fixedgroup";
    /**
     * This is the same authority string as CommonGroup.AUTHORITY; the two content URIs differ only
     * in their path segment, fixedgroup versus commongroup.
     */
    public static final String AUTHORITY = "com.ralnozo.ecloud.im";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/fixedgroup");
}
