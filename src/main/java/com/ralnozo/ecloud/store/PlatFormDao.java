package com.ralnozo.ecloud.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.ec.data.PlatformChat;
import com.ralnozo.ecloud.ec.model.MusicMessage;
import com.ralnozo.ecloud.ec.model.NewsMessage;
import com.ralnozo.ecloud.ec.model.Platform;
import com.ralnozo.ecloud.ec.model.PlatformMessage;

import java.util.ArrayList;

/**
 * Service accounts (table platform, per user), their messages (platformchat) and the articles or
 * music of a message (platformattach).
 */
public class PlatFormDao {

	// database encryption key
	private static final String DB_KEY = "DB_KEY_PLACEHOLDER";

	private static class PlatFormDaoHolder {
		private static final PlatFormDao INSTANCE = new PlatFormDao();
	}

	public static PlatFormDao getInstance() {
		return PlatFormDaoHolder.INSTANCE;
	}

	private SQLiteDatabase writable() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase(DB_KEY);
	}

	private SQLiteDatabase readable() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getReadableDatabase(DB_KEY);
	}

	/**
	 * The service accounts from the server (sync): each is stored or updated for the user.
	 */
	public void savePlatform(int userid, ArrayList<Platform> platforms) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			for (Platform platform : platforms) {
				ContentValues v = new ContentValues();
				v.put("name", platform.getTitle());
				v.put("description", platform.getDesc());
				v.put("iconpath", platform.getImgpath());
				String[] args = new String[] { String.valueOf(platform.getPid()), String.valueOf(userid) };
				if (db.update("platform", v, "pid=? and userid=?", args) == 0) {
					v.put("pid", platform.getPid());
					v.put("userid", userid);
					db.insert("platform", null, v);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ECloudApp.i().getContentResolver().notifyChange(com.ralnozo.ecloud.ec.data.Platform.CONTENT_URI, null);
	}

	/**
	 * 用户的服务号列表
	 */
	public ArrayList<Platform> getServivceCode(int userid) {
		ArrayList<Platform> list = new ArrayList<Platform>();
		Cursor c = readable().rawQuery("select pid, name, description, iconpath from platform where userid=? order by _id",
				new String[] { String.valueOf(userid) });
		while (c.moveToNext()) {
			list.add(readPlatform(c));
		}
		c.close();
		return list;
	}

	/**
	 * Never null: an account not stored comes back with its id and an empty title.
	 */
	public Platform getServivce(int pid) {
		Platform platform = null;
		Cursor c = readable().rawQuery("select pid, name, description, iconpath from platform where pid=? limit 1",
				new String[] { String.valueOf(pid) });
		if (c.moveToFirst()) {
			platform = readPlatform(c);
		}
		c.close();
		if (platform == null) {
			platform = new Platform();
			platform.setPid(pid);
			platform.setTitle("");
		}
		return platform;
	}

	/**
	 * 服务号名称；没有时为 ""
	 */
	public String getTitleByID(int pid) {
		return getServivce(pid).getTitle();
	}

	private Platform readPlatform(Cursor c) {
		Platform platform = new Platform();
		platform.setPid(c.getInt(0));
		platform.setTitle(c.getString(1));
		platform.setDesc(c.getString(2));
		platform.setImgpath(c.getString(3));
		return platform;
	}

	/**
	 * Stores a pushed message as received and new (msgtype 1 for articles, 3 for music), with its
	 * articles or music as attachments. Returns the message id.
	 */
	public long savePlatformChat(PlatformMessage message, int userid) {
		SQLiteDatabase db = writable();
		long id;
		db.beginTransaction();
		try {
			ContentValues v = new ContentValues();
			v.put("pid", Integer.valueOf(message.getFromuser()));
			v.put("userid", userid);
			v.put("content", message.getTitle());
			v.put("fromtoflag", 1);
			v.put("newflag", 0);
			v.put("msgtype", message instanceof NewsMessage ? 1 : message instanceof MusicMessage ? 3 : 0);
			v.put("chattime", message.getCreatetime());
			v.put("status", 2);
			id = db.insert("platformchat", null, v);
			if (message instanceof NewsMessage && ((NewsMessage) message).getImageItems() != null) {
				for (NewsMessage.NewsItem item : ((NewsMessage) message).getImageItems()) {
					saveAttach(db, id, item.getTitle(), item.getDescription(), item.getImageurl(), item.getImagelink());
				}
			} else if (message instanceof MusicMessage) {
				MusicMessage music = (MusicMessage) message;
				saveAttach(db, id, music.getTitle(), music.getDescription(), music.getMusicurl(), music.getHqmusicurl());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return id;
	}

	private void saveAttach(SQLiteDatabase db, long msgid, String name, String desc, String url, String link) {
		ContentValues v = new ContentValues();
		v.put("msgid", msgid);
		v.put("attachname", name);
		v.put("attachdesc", desc);
		v.put("attachurl", url);
		v.put("attachlink", link);
		db.insert("platformattach", null, v);
	}

	/**
	 * Deletes the user's messages of one account with their attachments; returns how many
	 * messages were deleted.
	 */
	public long deleteChatRecord(int userid, int pid) {
		String[] args = new String[] { String.valueOf(userid), String.valueOf(pid) };
		SQLiteDatabase db = writable();
		int count;
		db.beginTransaction();
		try {
			db.delete("platformattach", "msgid in (select _id from platformchat where userid=? and pid=?)", args);
			count = db.delete("platformchat", "userid=? and pid=?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ECloudApp.i().getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);
		return count;
	}

	/**
	 * Unread messages of the service-account groups (conversations of group type 4).
	 */
	public int getPlatGroupUnReadCount(int userid) {
		Cursor c = readable().rawQuery("select sum(newcount) from im_chat where userid=? and group_type=4",
				new String[] { String.valueOf(userid) });
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	/**
	 * The user's messages with one account, oldest first: _id, content, fromtoflag, msgtype,
	 * chattime, status and the first attachment's attachdesc, attachurl, attachlink (null when
	 * none).
	 */
	public Cursor queryPlatformChat(int userid, int pid) {
		return readable().rawQuery("select c._id, c.content, c.fromtoflag, c.msgtype, c.chattime, c.status,"
				+ " a.attachdesc, a.attachurl, a.attachlink from platformchat c left join platformattach a"
				+ " on a._id=(select min(_id) from platformattach where msgid=c._id)"
				+ " where c.userid=? and c.pid=? order by c.chattime, c._id",
				new String[] { String.valueOf(userid), String.valueOf(pid) });
	}

	/**
	 * Stores a text the user sends to an account (sent, read, status 1: sending); returns its id.
	 */
	public long saveSendChat(int userid, int pid, String content, int chattime) {
		ContentValues v = new ContentValues();
		v.put("pid", pid);
		v.put("userid", userid);
		v.put("content", content);
		v.put("fromtoflag", 0);
		v.put("newflag", 1);
		v.put("msgtype", 0);
		v.put("chattime", chattime);
		v.put("status", 1);
		long id = writable().insert("platformchat", null, v);
		ECloudApp.i().getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);
		return id;
	}

	/**
	 * Send status of a message: 1 sending, 2 sent, 3 failed.
	 */
	public void updateChatStatus(long id, int status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		writable().update("platformchat", v, "_id=?", new String[] { String.valueOf(id) });
		ECloudApp.i().getContentResolver().notifyChange(PlatformChat.CONTENT_URI, null);
	}
}
