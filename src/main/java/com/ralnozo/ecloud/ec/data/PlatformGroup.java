/*
 * Constants for the platform group table served by the content provider: its URI, the list and
 * item MIME types, the group columns, and a separate member table that links groups to members.
 */
package com.ralnozo.ecloud.ec.data;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * platform
 * 云平台群组，用于云平台的群组
 *
 */
public class PlatformGroup {

	//内容提供者URI，全局唯一，用于访问内容提供者
	public static final String AUTHORITY = "com.ralnozo.ecloud.ec";
	/**
	 * Same authority as Platform, with the path platformgroup.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/platformgroup");

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/platformgroup";
	
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/platformgroup";
	
	public interface PlatformGroupColumns{
		public static final String _ID ="_id"; //表的id
		public static final String GROUPID ="groupid"; //平台的groupid
		
		public static final String USERID ="userid";
		public static final String NAME ="name";
		public static final String CREATEID ="createid";
		public static final String CODE ="code";
		public static final String SCREEN ="screen";
		public static final String NEWFLAG ="newflag";
		public static final String ADMINMSG ="adminmsg";
		
	}
	
	/**
	 * Each membership row pairs one groupid with one memberid, so a group with three members needs
	 * three rows.
	 */
	public interface PlatformGroupMemberColumns{
		public static final String _ID ="_id"; //表的id
		public static final String GROUPID ="groupid"; //groupid
		public static final String MEMBERID ="memberid"; //memberid
	}
	
}
