/*
 * Constants for the chat table served by the content provider: its URI, the list and item MIME
 * types, and two column sets. One set is for chat messages and the other is for their attachments.
 */
package com.ralnozo.ecloud.ec.data;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * platform
 * 聊天表
 *
 */
public class PlatformChat {

	//内容提供者URI，全局唯一，用于访问内容提供者
	public static final String AUTHORITY = "com.ralnozo.ecloud.ec";
	/**
	 * Same authority as Platform, with the path platformchat.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/platformchat");

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/platformchat";
	
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/platformchat";
	
	/**
	 * pid ties each chat row to a platform. The flag, type and status columns hold small integer
	 * codes, as noted beside each column.
	 */
	public interface PlatformChatColumns{
		public static final String _ID ="_id"; //表的id
		public static final String PID ="pid"; //平台的id
		public static final String USERID ="userid";
		public static final String CONTENT ="content";
		public static final String FROMTOFLAG ="fromtoflag"; // 0,发出的，1，受到的
		public static final String NEWFLAG ="newflag";  // 0,新完的，1，读完的
		public static final String MSGTYPE ="msgtype"; // 0文本消息，1图片消息，2文件消息，3语音'
		public static final String ATTACHSIZE ="attachsize"; //大小
		public static final String CHATTIME ="chattime";
		public static final String STATUS = "status"; //本地消息的状态 1,正在发送 2,发送成功 3,发送失败  
	}
	
	/**
	 * Attachment rows point back to a chat row through msgid, so a message's attachments are
	 * stored apart from its content. ChatAttachment holds one such row in memory.
	 */
	public interface ChatAttachColumns
	{
		public static final String _ID ="_id"; //表的id
		public static final String ATTACHNAME = "attachname"; //附件名称，eg:***.png***.mp3
		public static final String ATTACHDESC = "attachdesc"; //附件描述
		public static final String ATTACHURL = "attachurl"; //附件下载URL地址
		public static final String ATTACHPATH = "attachpath"; //附件保存本地路径
		public static final String ATTACHLINK = "attachlink"; //站内图文链接URL
		public static final String MSGID = "msgid"; //platformchat表中消息的id
	}
}
