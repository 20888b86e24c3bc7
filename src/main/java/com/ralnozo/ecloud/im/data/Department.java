/*
 * Holds the department table's column names and the MIME types and content URI under the dept
 * authority. The columns cover the department id, enterprise, names, a parent id, phone, a display
 * flag, a sequence and the department's users.
 */
package com.ralnozo.ecloud.im.data;

import android.net.Uri;

public class Department {

    public interface DepartmentColumns {

        public static final String _ID = "_id";

        public static final String DEPT_ID = "deptid";

        public static final String ENTERPRISE_ID = "enterpriseid";
        public static final String DEPT_NAME = "deptname";
        public static final String DEPT_NAME_EN = "deptname_en";
        public static final String PARENT_ID = "parentid";
        public static final String TEL = "tel";
        public static final String IS_SHOW = "is_show";
        public static final String SEQUENCE = "sequence";
        public static final String DEPT_USERS = "deptusers";

    }

    public static final String AUTHORITY = "com.ralnozo.ecloud.im.dept";

    public static final class Departments {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_dept";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_dept";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/ecloud_dept");
    }

    /**
     * Every member of this class is a static constant or a nested type, so an instance holds no
     * state.
     */
    public Department() {

    }

}
