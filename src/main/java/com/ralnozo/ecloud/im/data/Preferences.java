/*
 * Constants for a content provider of IM preferences: its authority, the table URI built from that
 * authority, MIME types for a whole table and for one row, and column names.
 */
package com.ralnozo.ecloud.im.data;

import android.net.Uri;

public class Preferences {
	public static final String AUTHORITY = "com.ralnozo.ecloud.im.preferences";
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/im_preferences");
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/im_preferences";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/im_preferences";

	public static interface PreferencesColumns { 
		public static final String _ID = "_id";//id
		public static final String HIDE_STATUS = "hide_status";//是否隐身
	}	
	
}
