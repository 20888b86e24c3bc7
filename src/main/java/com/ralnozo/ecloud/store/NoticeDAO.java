package com.ralnozo.ecloud.store;

import android.content.ContentValues;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.im.data.Chat;
import com.ralnozo.ecloud.model.ChatMessage;

import org.json.JSONObject;

/**
 * System notices (mail, to-do, meeting) arrive as JSON text messages; their stored message gets
 * the content type the chat list draws them with.
 */
public class NoticeDAO {

	// database encryption key
	private static final String DB_KEY = "DB_KEY_PLACEHOLDER";

	/** 邮件、待办、视频会议通知的消息类型 */
	private static final int TYPE_MAIL = 101;
	private static final int TYPE_TODO = 102;
	private static final int TYPE_MEETING = 103;

	private static class NoticeDAOHolder {
		private static final NoticeDAO INSTANCE = new NoticeDAO();
	}

	public static NoticeDAO getInstance() {
		return NoticeDAOHolder.INSTANCE;
	}

	/**
	 * A notice with "apptype" 101 is mail, any other apptype a to-do; one with "msgtype" is a
	 * meeting notice. Other JSON (red packets and the like) stays a text message.
	 */
	public void updateContentType(ChatMessage msg) {
		int contenttype;
		try {
			JSONObject json = new JSONObject(msg.getMessage());
			if (json.has("apptype")) {
				contenttype = json.optInt("apptype") == TYPE_MAIL ? TYPE_MAIL : TYPE_TODO;
			} else if (json.has("msgtype")) {
				contenttype = TYPE_MEETING;
			} else {
				return;
			}
		} catch (Exception e) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("contenttype", contenttype);
		DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase(DB_KEY).update("im_chat_content", v,
				"msg_id=? and userid=?", new String[] { String.valueOf(msg.getMessageId()), String.valueOf(msg.getSenderId()) });
		ECloudApp.i().getContentResolver().notifyChange(Chat.CONTENT_URI, null);
	}
}
