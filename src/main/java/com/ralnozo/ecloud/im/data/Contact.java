/*
 * Defines the schema constants for contact data. ContactColumns lists the user table's columns:
 * identity and organisation ids, phone, mail and address details, and pinyin, thumbnail, album,
 * signature and online-status fields. Contacts holds the MIME types and the content URIs under the
 * contact authority. ContactProvider matches only the ecloud_user path and its numeric item form,
 * so it does not match the album, revoke-album or home-screen URIs.
 */
package com.ralnozo.ecloud.im.data;

import android.net.Uri;

public class Contact {

    public Contact() {

    }

    /**
     * 通讯录信息表
     */
    public interface ContactColumns {

        /** user */
        public static final String _ID = "_id";
        public static final String SEX = "sex";
        public static final String USER_NAME = "username";
        public static final String USER_NAME_EN = "username_en";
        /**
         * ContactProvider filters item URIs on this column: ecloud_user/42 selects the rows whose
         * user_id equals 42, not the row whose _id is 42.
         */
        public static final String USER_ID = "user_id";
        public static final String ENTERPRISE_ID = "enterpriseid";
        public static final String RANK_ID = "rank_id";
        /**
         * This is dept_id here, while DepartmentColumns.DEPT_ID is deptid; the two names differ.
         */
        public static final String DEPT_ID = "dept_id";
        public static final String REGION_ID = "region_id";
        public static final String POSITION = "position";


        /** login infomation */
        public static final String TEL = "tel";
        public static final String WORK_ID = "work_id";
        public static final String USER_CODE = "usercode";
        public static final String HOUSETEL = "housetel";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
        public static final String FAX = "fax";
        public static final String ADDRESS = "address";
        public static final String EMERGENCYTEL = "emergencytel";
        public static final String DIMISSION = "dimission";
        public static final String INITIALIZE = "initialize";

        /** 其他 */
        public static final String HIDE_TYPE = "hide_type";
        public static final String PINYIN = "pinyin";
        public static final String THUMBNAIL = "thumbnail";
        public static final String ALBUM = "album";
        public static final String SIGN = "sign";
        public static final String ALBUMUPDATETIME = "albumupdatetime";
        public static final String SERALBUMUPDATETIME = "seralbumupdatetime";
        public static final String LOCAL_ALBUM = "localalbum";
        public static final String ONLINE_STATUS = "online_status";       //移动端用户在线状态

    }

    public static final String AUTHORITY = "com.ralnozo.ecloud.im.contact";

    public static final class Contacts {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/ecloud_user";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/ecloud_user";

        /**
         * This is the only URI in Contacts that ContactProvider's matcher accepts; appending a
         * number, as in ecloud_user/42, gives the item form.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/ecloud_user");

        public static final Uri CONTENT_URI_ALBUM = Uri.parse("content://" + AUTHORITY
                + "/ecloud_user_album");

        public static final Uri CONTENT_URI_REVOKE_ALBUM = Uri.parse("content://" + AUTHORITY
                + "/ecloud_revoke_album");

        // 主界面首页维护信息
        public static final Uri CONTENT_URI_HOME_MSGCOUNT = Uri.parse("content://" + AUTHORITY
                + "/home_msgcount");
        public static final Uri CONTENT_URI_HOME_DBCOUNT = Uri.parse("content://" + AUTHORITY
                + "/home_dbcount");
        // 主界面日程信息
        public static final Uri CONTENT_URI_HOME_SCHEDULECOUNT = Uri.parse("content://" + AUTHORITY
                + "/home_schedulecount");
        // 手动刷新一下,点一下插入一下
        public static final Uri CONTENT_URI_HOME_REFRESH = Uri.parse("content://" + AUTHORITY
                + "/home_refresh");

    }
}
