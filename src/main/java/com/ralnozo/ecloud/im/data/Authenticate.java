/*
 * Declares the column names and content-provider constants for locally stored login and sync
 * state. AuthenticateColumns names the per-user login record: user id and code, login name and
 * password, server IP and port, auto and save flags, and time columns for groups, frequent
 * contacts and departments, login, info, album, virtual groups, info submission and blacklist.
 * ServerNumberColumns and CompanyColumns name two further tables, and the outer class adds a MIME
 * type pair and a content URI under the authenticate authority.
 */
package com.ralnozo.ecloud.im.data;

import android.net.Uri;

public class Authenticate {
    public interface AuthenticateColumns {
        public static final String USER_ID = "userid";
        public static final String LOGIN_USER = "loginuser";
        public static final String LOGIN_PASSWORD = "password";
        public static final String GROUP_TIME = "grouptime";
        public static final String FREQ_CONTACT_TIME = "freqcontacttime";
        public static final String FREQ_DEPT_TIME = "freqdepttime";
        public static final String LOGIN_TIME = "logintime";
        public static final String SERVER_IP = "serverip";
        public static final String SERVER_PORT = "serverport";
        public static final String DEFAULT_FREQ_CONTACT_TIME = "defaultfreqcontacttime";
        public static final String AUTO_FLAG = "autoflag";
        public static final String SAVE_FLAG = "saveflag";
        public static final String USERCODE = "usercode";
        public static final String COMPANYID = "companyid";
        public static final String INFOTIME_SELF = "infotime_self";
        public static final String ALBUMTIME_SELF = "albumtime_self";
        public static final String VGROUP_TIME = "vgrouptime";
        public static final String IS_INFO_SUBMIT = "is_info_submit";
        public static final String INFO_SUBMIT_TIME = "info_submit_time";
        public static final String BLACK_TIME = "blacktime";

    }

    /**
     * USER_ID and USERCODE here have the same string values as in AuthenticateColumns, so code can
     * use either constant for these two columns.
     */
    public interface ServerNumberColumns {
        public static final String USER_ID = "userid";
        public static final String NAME = "name";
        public static final String URL = "url";
        public static final String USERCODE = "usercode";
        public static final String USER_TYPE = "userType";
        public static final String UPDATE_TYPE = "updatetype";
    }

    /**
     * Besides the id and the two name columns, this table holds one time column for each kind of
     * company data: departments, users, employees, positions, contacts, info, albums, regions and
     * ranks.
     */
    public interface CompanyColumns {
        public static final String _ID = "_id";
        public static final String COMPANY_ID = "companyid";
        public static final String COMPANY_TIME = "companytime";
        /**
         * COMPANY_NAME maps to the column "name", not "companyname", so code has to go through the
         * constant rather than a guessed literal.
         */
        public static final String COMPANY_NAME = "name";
        public static final String NAME_EN = "name_en";
        public static final String D_UPDATETIME = "dupdatetime";
        public static final String U_UPDATETIME = "uupdatetime";
        public static final String E_UPDATETIME = "eupdatetime";
        public static final String POSITION_TIME = "positiontime";
        public static final String CONTACT_TIME = "contacttime";
        public static final String INFO_TIME = "infotime";
        public static final String AIBUM_TIME = "albumtime";
        public static final String REGION_TIME = "regiontime";
        public static final String E_RANK_TIME = "eranktime";
        public static final String D_U_UPDATETIME = "duupdatetime";
    }

    /**
     * These follow Android's vnd.android.cursor convention: the dir type describes a set of rows
     * and the item type describes a single row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_login";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_login";
    public static final String AUTHORITY = "com.ralnozo.ecloud.im.authenticate";
    /**
     * The URI is the authority plus the ecloud_login path, so a provider that matches it must
     * register that same path under that same authority.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/ecloud_login");
}
