/*
 * Names the columns of the common-group table (group name and id, user id, deletion flag, tag) and
 * holds its provider constants. The authority is the same base authority that FixedGroup uses,
 * with the commongroup path.
 */
package com.ralnozo.ecloud.im.data;

import android.net.Uri;

public class CommonGroup {

    public interface CommonGroupColumns {

        public static final String _ID = "_id";

        public static final String GROUPNAME = "groupname";

        public static final String GROUPID = "groupid";

        public static final String USERID = "userid";

        public static final String ISDELETED = "isdeleted";
        public static final String GROUPTAG = "grouptag";
    }

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/commongroup";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/commongroup";
    public static final String AUTHORITY = "com.ralnozo.ecloud.im";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/commongroup");
}
