/*
 * Constants for the platform table served by a content provider: the authority, the content URI,
 * the MIME types for a row list and for a single row, and the column names.
 */
package com.ralnozo.ecloud.ec.data;

import android.content.ContentResolver;
import android.net.Uri;

public class Platform {
	
	//内容提供者URI，全局唯一，用于访问内容提供者
	public static final String AUTHORITY = "com.ralnozo.ecloud.ec";
	/**
	 * Built from the authority plus the path platform. The other tables in this package share the
	 * authority and differ only in path.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/platform");
	
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/platform";
	
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/platform";
	
	public interface PlatformColumns{
		String _ID ="_id";
		String PID ="pid";
		String NAME ="name";
		String CODE ="code";
		String DESCRIPTION ="description";
		String ICONPATH ="iconpath";
		String ICONURL ="iconurl";
		String USERID ="userid";
		String ATTENTION ="attention";
		String APPSTATUS="appstatus";
		String SCREEN="screen";
	}
	
}
