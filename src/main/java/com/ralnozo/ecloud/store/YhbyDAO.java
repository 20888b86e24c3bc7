/*
 * Stores and queries read-receipt and burn-after-reading state for chat messages in the app's
 * local database. saveYhbyMember seeds one chat_reader row per recipient with read_flag 0.
 * updateReadFlag then sets a row to 1 along with its read time, and getReadMember,
 * getAllYhbyMember and getYhbyMemberByReadCount read those rows back as lists and counts. Other
 * methods keep a per-chat msg_type in im_chat and a countdown readtime in im_chat_content, where
 * updateReadTime writes only while getYhbyReadTime still returns 0. Every access opens the
 * database through DatabaseHelper with DB_PASSWORD, and getInstance hands out one lazily created
 * instance.
 */
package com.ralnozo.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.model.ChatMemberModel;

import java.util.ArrayList;

public class YhbyDAO {

	// 数据库密码
	private static final String DB_PASSWORD = "YOUR_DB_PASSWORD";

	private Context context;

	private DatabaseHelper helper;

	/**
	 * Keeps the context from ECloudApp.i() and the DatabaseHelper obtained with it. When reached
	 * through getInstance, this runs at the first getInstance call.
	 */
	public YhbyDAO() {

		context = ECloudApp.i();
		helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Holder idiom: INSTANCE is built when YhbyDAOHolder is first initialized, on the first
	 * getInstance call, and JVM class initialization makes that happen once even with concurrent
	 * callers.
	 */
	private static class YhbyDAOHolder {
		private static final YhbyDAO INSTANCE = new YhbyDAO();
	}

	public static YhbyDAO getInstance() {
		return YhbyDAOHolder.INSTANCE;
	}

	/****************************************************************************************
	 * 
	 * 将已读回执人写入数据库
	 * 
	 */
	public void saveYhbyMember(String msgID, int id, String msg_id) {
		// msgID is matched against chatid. If im_chat_member has no rows for it, the group-member
		// join below supplies the recipient set instead.
		String sql = "select * from im_chat_member where chatid = ?";
		Cursor cursor = helper
				.getReadableDatabase(DB_PASSWORD)
				.rawQuery(sql, new String[] { msgID });
		ContentValues values = new ContentValues();
		// The empty first cursor is closed before the variable is reused, so it is not left open.
		if (cursor.getCount() == 0) {
			cursor.close();
			// Joins group members with user and department rows, grouped by userid so a user in
			// several departments appears once, and ordered by rank_id and then pinyin. Only
			// userid and username are read from it below.
			sql = "select a.userid,b.username,b.sex,b.localalbum,b.album,c.rank_id,b.username_en,b.usercode from im_fgroup_member as a , im_user as b ,im_dept_user as c  where a.userid=b.user_id and a.userid=c.user_id and a.groupid=? group by a.userid order by rank_id desc,pinyin";
			cursor = helper
					.getReadableDatabase(DB_PASSWORD)
					.rawQuery(sql, new String[] { msgID });
		}

		while (cursor.moveToNext()) {

			// One ContentValues object is reused, so clearing it keeps the previous row's fields
			// out of the next insert.
			values.clear();
			int userid = getInt(cursor, "userid");
			// Leaves the user given as id out of the readers. For example, members 3, 7 and 9 with
			// id 7 give two chat_reader rows, for 3 and 9. Nothing here looks for existing
			// chat_reader rows for msg_id before inserting.
			if (userid != id) {
				String username = getString(cursor, "username");
				values.put("msg_id", msg_id);
				values.put("userid", userid);
				values.put("username", username);

				// Every new reader starts at 0. updateReadFlag later sets 1, and getReadMember and
				// getYhbyMemberByReadCount filter on these two values.
				values.put("read_flag", 0);
				helper.getWritableDatabase(DB_PASSWORD).insert(
						"chat_reader", null, values);
			}
		}
		cursor.close();
	}

	/**************************************************************************************************
	 * 
	 * 更新未读成员已读信息
	 * 
	 */
	public void updateReadFlag(String msgID, int userID, int seconds) {
		// Marks one reader of one message as read and stores seconds as its read_time, which
		// getReadMember returns as the member's time. If no chat_reader row matches, nothing
		// changes.
		ContentValues values = new ContentValues();
		values.put("read_flag", 1);
		values.put("read_time", seconds);
		helper.getWritableDatabase(DB_PASSWORD).update(
				"chat_reader", values, "msg_id = ? and userid = ?",
				new String[] { msgID, String.valueOf(userID) });
	}

	/**************************************************************************************************
	 * 
	 * 更新阅后即焚倒计时时间
	 * 
	 */
	public void updateReadTime(String msgID, int userID, int seconds) {

		// Writes readtime only while getYhbyReadTime returns 0, so the first nonzero countdown
		// stored for this message and user is kept and later calls leave it alone. Passing 0 as
		// seconds keeps the check open for the next call.
		if (getYhbyReadTime(msgID, userID) == 0) {
			ContentValues values = new ContentValues();
			values.put("readtime", seconds);
			helper.getWritableDatabase(DB_PASSWORD).update(
					"im_chat_content", values,
					"msg_id = ? and userid = ?",
					new String[] { msgID, String.valueOf(userID) });
		}
	}

	/**************************************************************************************************
	 * 
	 * 更新当前阅后即焚（消息不删除）
	 * 
	 */
	public void updateYhbyStatus(String chatId, int userId, int yhbyStatus) {
		// yhbyStatus goes into im_chat.msg_type for this chat and user, the same column
		// getChatMsgType reads back.
		ContentValues dataTmp = new ContentValues();
		dataTmp.put("msg_type", yhbyStatus);
		helper.getWritableDatabase(DB_PASSWORD).update(
				"im_chat", dataTmp, "chatid=? and userid=?",
				new String[] { chatId, String.valueOf(userId) });
	}

	/**************************************************************************************************
	 * 
	 * 查询为当前阅后即焚状态
	 * 
	 */
	public int getChatMsgType(String chat_id, int userID) {
		int msg_type = 0;
		String sql = "select msg_type from im_chat where chatid=? and userid=?";
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql,
				new String[] { chat_id, String.valueOf(userID) });

		// Only the first matching row is read. With no row, moveToFirst is false and the default 0
		// is returned.
		while (cursor.moveToFirst()) {
			msg_type = cursor.getInt(0);
			break;
		}
		cursor.close();
		return msg_type;
	}

	public int getChatReceipt(String chat_id, int userID) {
		int receipt = 0;
		// Rows are sorted newest first by chattime, so the loop's single pass returns the receipt
		// of the latest content row in the chat, or 0 when there is none.
		String sql = "select * from im_chat_content where chatid=? and userid=? order by chattime desc";
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql,
				new String[] { chat_id, String.valueOf(userID) });

		while (cursor.moveToNext()) {
			receipt = getInt(cursor, "receipt");
			break;
		}
		cursor.close();
		return receipt;
	}

	public ArrayList<ChatMemberModel> getReadMember(String msgID, int type) {

		ArrayList<ChatMemberModel> data = new ArrayList<ChatMemberModel>();
		// type is the read_flag to match: 0 for readers still unread, 1 for those marked by
		// updateReadFlag. The left join keeps chat_reader rows with no im_user match.
		String sql = "select a.userid,read_time,b.username,sex,localalbum,album from chat_reader a left join im_user b on userid=user_id where msg_id=? and read_flag = ? order by pinyin";
		Cursor cursor = helper
				.getReadableDatabase(DB_PASSWORD)
				.rawQuery(sql, new String[] { msgID, String.valueOf(type) });
		while (cursor.moveToNext()) {

			ChatMemberModel mod = new ChatMemberModel();
			mod.setUserid(getInt(cursor, "userid"));

			// The display name comes from the user proxy for each userid, not from the joined
			// username column, so one lookup runs per row.
			UserInfo user = LinkManager.getUserProxy().getUserInfo(
					ECloudApp.i(), mod.getUserid());
			String userName = user.getUserName();
			mod.setUsername(userName);

			int mSex = getInt(cursor, "sex");
			mod.setSex(mSex);
			mod.setLocalAlbum(getString(cursor, "localalbum"));
			mod.setAlbum(getString(cursor, "album"));
			// read_time holds the seconds value updateReadFlag stored for this reader.
			mod.setTime(getInt(cursor, "read_time"));

			data.add(mod);

		}
		cursor.close();
		return data;
	}

	// 查询当前聊天总成员数
	public int getAllYhbyMember(String msgID) {
		// Counts every chat_reader row for the message, read or not, which is the reader set
		// seeded by saveYhbyMember.
		String sql = "select * from chat_reader where msg_id = ?";
		Cursor cursor = helper
				.getReadableDatabase(DB_PASSWORD)
				.rawQuery(sql, new String[] { msgID });
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	// 检查是否读取成员数
	public int getYhbyMemberByReadCount(String msgID, int type) {
		// The same count narrowed by read_flag. Since only 0 and 1 are written here, the two
		// results add up to getAllYhbyMember; for example, 5 readers with 2 marked read give 2 for
		// type 1 and 3 for type 0.
		String sql = "select * from chat_reader where msg_id = ? and read_flag = ?";
		Cursor cursor = helper
				.getReadableDatabase(DB_PASSWORD)
				.rawQuery(sql, new String[] { msgID, String.valueOf(type) });
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	// 获取阅后即焚倒计时时间
	public int getYhbyReadTime(String msgID, int userID) {
		int msg_type = 0;
		String sql = "select readtime from im_chat_content where msg_id=? and userid=?";
		Cursor cursor = helper.getReadableDatabase(DB_PASSWORD).rawQuery(sql,
				new String[] { msgID, String.valueOf(userID) });

		// Returns readtime from the first matching row. It returns 0 both when there is no row and
		// when none is stored, which is the condition updateReadTime checks.
		while (cursor.moveToFirst()) {
			msg_type = cursor.getInt(0);
			break;
		}
		cursor.close();
		return msg_type;
	}

	public String getString(Cursor cursor, String name) {
		// Columns are looked up by name, so the query must select a column with exactly this name.
		return cursor.getString(cursor.getColumnIndex(name));
	}

	public int getInt(Cursor cursor, String name) {
		return cursor.getInt(cursor.getColumnIndex(name));
	}

	public long getLong(Cursor cursor, String name) {
		return cursor.getLong(cursor.getColumnIndex(name));
	}
}
