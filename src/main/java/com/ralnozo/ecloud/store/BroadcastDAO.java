package com.ralnozo.ecloud.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.im.data.BroadcastChat;
import com.ralnozo.ecloud.model.BroadcastChatModel;

import java.util.ArrayList;

/**
 * One-to-many messages (一呼万应) this user sent: the conversations (im_broadcast_chat), each
 * message (im_broadcast_content, broadcast_id = the message id), its receivers
 * (im_broadcast_reciver), the replies counted per replier (im_broadcast_member) and the Out0069
 * packets still to send (im_broadcast_send_queue).
 */
public class BroadcastDAO {

	// database encryption key
	private static final String DB_KEY = "DB_KEY_PLACEHOLDER";

	private static class BroadcastDAOHolder {
		private static final BroadcastDAO INSTANCE = new BroadcastDAO();
	}

	public static BroadcastDAO getInstance() {
		return BroadcastDAOHolder.INSTANCE;
	}

	private SQLiteDatabase writable() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase(DB_KEY);
	}

	private SQLiteDatabase readable() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getReadableDatabase(DB_KEY);
	}

	/**
	 * The user's conversations, newest first; replyCount is the number of unread replies.
	 */
	public void loadBroadcastChat(int userid, ArrayList<BroadcastChatModel> list) {
		Cursor c = readable().rawQuery("select b.chatid, b.subject, b.content, b.contenttype, b.sendtime, b.reciver,"
				+ " (select ifnull(sum(m.new_count),0) from im_broadcast_member m join im_broadcast_content t"
				+ " on m.broadcast_id=t.broadcast_id where t.chatid=b.chatid) as replycount"
				+ " from im_broadcast_chat b where b.self_id=? order by b.sendtime desc", new String[] { String.valueOf(userid) });
		while (c.moveToNext()) {
			BroadcastChatModel model = new BroadcastChatModel();
			model.setChatid(c.getString(0));
			model.setSubject(c.getString(1));
			model.setContent(c.getString(2));
			model.setContentType(c.getInt(3));
			model.setSendTime(c.getInt(4));
			model.setSendUsers(c.getString(5));
			model.setReplyCount(c.getInt(6));
			list.add(model);
		}
		c.close();
	}

	/**
	 * Marks the replies of the conversation read.
	 */
	public void resetUnReadCount(String chatid) {
		ContentValues v = new ContentValues();
		v.put("new_count", 0);
		writable().update("im_broadcast_member", v, "broadcast_id in (select broadcast_id from im_broadcast_content where chatid=?)",
				new String[] { chatid });
	}

	/**
	 * Deletes the conversation with its messages, receivers and replies.
	 */
	public void deleteBroadcastList(String chatid) {
		String[] args = new String[] { chatid };
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			db.delete("im_broadcast_member", "broadcast_id in (select broadcast_id from im_broadcast_content where chatid=?)", args);
			db.delete("im_broadcast_content", "chatid=?", args);
			db.delete("im_broadcast_reciver", "chatid=?", args);
			db.delete("im_broadcast_chat", "chatid=?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Whether the one-to-many message was sent from here.
	 */
	public boolean existBroadcast(long broadcastId) {
		Cursor c = readable().rawQuery("select _id from im_broadcast_content where broadcast_id=? limit 1",
				new String[] { String.valueOf(broadcastId) });
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	/**
	 * One more reply (one more unread) from userid to the message, received at recivetime.
	 */
	public void saveBroadcastReplyRecord(long broadcastId, int userid, int recivetime) {
		SQLiteDatabase db = writable();
		Cursor c = db.rawQuery("select _id from im_broadcast_member where broadcast_id=? and userid=?",
				new String[] { String.valueOf(broadcastId), String.valueOf(userid) });
		boolean exist = c.getCount() > 0;
		c.close();
		if (exist) {
			db.execSQL("update im_broadcast_member set recive_time=?, recive_count=recive_count+1, new_count=new_count+1"
					+ " where broadcast_id=? and userid=?", new Object[] { recivetime, broadcastId, userid });
		} else {
			ContentValues v = new ContentValues();
			v.put("broadcast_id", broadcastId);
			v.put("userid", userid);
			v.put("recive_time", recivetime);
			v.put("recive_count", 1);
			v.put("new_count", 1);
			db.insert("im_broadcast_member", null, v);
		}
	}

	/**
	 * The message id of a queued packet; 0 when the packet is not queued.
	 */
	public long getBroadcastIdFromSendQueue(long msgid) {
		long broadcastId = 0;
		Cursor c = readable().rawQuery("select broadcast_id from im_broadcast_send_queue where msgid=? limit 1",
				new String[] { String.valueOf(msgid) });
		if (c.moveToFirst()) {
			broadcastId = c.getLong(0);
		}
		c.close();
		return broadcastId;
	}

	/**
	 * The packet was sent: it leaves the queue.
	 */
	public void deleteBroadcastSendQueue(long msgid, long broadcastId) {
		writable().delete("im_broadcast_send_queue", "msgid=? and broadcast_id=?",
				new String[] { String.valueOf(msgid), String.valueOf(broadcastId) });
	}

	/**
	 * Packets of the message still queued for the user.
	 */
	public int getBroadcastSendQueue(long broadcastId, int userid) {
		Cursor c = readable().rawQuery("select count(*) from im_broadcast_send_queue where broadcast_id=? and self_id=?",
				new String[] { String.valueOf(broadcastId), String.valueOf(userid) });
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	/**
	 * The queued packets of the message, each {"msgid": packet id, "arr": receivers}, in the order
	 * they were queued.
	 */
	public ArrayList<String> getBroadcastSendQueueList(long broadcastId, int userid) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = readable().rawQuery("select content from im_broadcast_send_queue where broadcast_id=? and self_id=? order by _id",
				new String[] { String.valueOf(broadcastId), String.valueOf(userid) });
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	/**
	 * sendflag of the user's message: 0 sent.
	 */
	public void updateBroadcastStatus(int sendflag, long broadcastId, int userid) {
		ContentValues v = new ContentValues();
		v.put("sendflag", sendflag);
		writable().update("im_broadcast_content", v, "broadcast_id=? and self_id=?",
				new String[] { String.valueOf(broadcastId), String.valueOf(userid) });
		ECloudApp.i().getContentResolver().notifyChange(BroadcastChat.CONTENT_URI, null);
	}
}
