/*
 * Reads and writes the chat data of local users in the encrypted SQLite database that
 * DatabaseHelper opens with DB_KEY. Each call asks for the readable or writable database again
 * rather than holding it. A message save goes through saveContent, which in one transaction
 * inserts the message, then any images embedded in it, and then updates or creates the im_chat row
 * and adds the unread messages to newcount. Lists of messages are read by readContent and then get
 * sender names from fillNames and date separators from setChatDates. Many writes end with a change
 * notice on Chat.CONTENT_URI so observers reload. The instance and the shared date format are
 * static and guarded by the ChatDAO.class lock.
 */
package com.ralnozo.ecloud.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.data.Chat;
import com.ralnozo.ecloud.model.Broadcast;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatFileModel;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.model.ChatModel;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Conversations (im_chat, one row per chat and local user), messages (im_chat_content), group
 * members (im_chat_member), received files (im_chat_file), mute states (im_preferences) and
 * broadcast notices (im_broadcast). Times are in seconds. Unread counts are kept in
 * im_chat.newcount: a saved unread message adds one, reading the chat clears it.
 */
public class ChatDAO {

	// database encryption key
	private static final String DB_KEY = "DB_KEY_PLACEHOLDER";

	/** 两条消息相隔超过5分钟时，后一条显示日期 */
	private static final int DATE_SPAN = 5 * 60;

	/**
	 * Created on first use by getInstance and set back to null by clear, both under the
	 * ChatDAO.class lock; every field of the class is static, so an old reference still works
	 * after clear.
	 */
	private static ChatDAO instance;

	/**
	 * Shared by all callers and replaced by setDateFormat; SimpleDateFormat is not thread-safe, so
	 * it is only used inside formatDate, which holds the same class lock as setDateFormat.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);

	public static synchronized ChatDAO getInstance() {
		if (instance == null) {
			instance = new ChatDAO();
		}
		return instance;
	}

	/**
	 * 退出登录时释放实例，下次使用时重新创建
	 */
	public void clear() {
		// This is the monitor that the static synchronized getInstance also takes, so clearing and
		// creating never interleave, and the next getInstance call builds a new instance.
		synchronized (ChatDAO.class) {
			instance = null;
		}
	}

	/**
	 * Date format of the separators in chat lists: 0 Chinese, otherwise English.
	 */
	public static synchronized void setDateFormat(int lang) {
		// Any value other than 0, such as 1 or 2, selects the English pattern.
		if (lang == 0) {
			dateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);
		} else {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
		}
	}

	private static synchronized String formatDate(int chattime) {
		// chattime is in seconds; multiplying by 1000L in long keeps large values such as
		// 1,700,000,000 from overflowing int before the Date is built, and the default time zone
		// is used.
		return dateFormat.format(new Date(chattime * 1000L));
	}

	/**
	 * Fetched from DatabaseHelper on every call, with the key needed to open the encrypted file.
	 */
	private SQLiteDatabase writable() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase(DB_KEY);
	}

	private SQLiteDatabase readable() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getReadableDatabase(DB_KEY);
	}

	private void notifyChat() {
		ECloudApp.i().getContentResolver().notifyChange(Chat.CONTENT_URI, null);
	}

	/**
	 * Each value becomes text through String.valueOf, so ints and longs bind as decimal strings
	 * and a null binds as the text "null", not as SQL NULL.
	 */
	private static String[] args(Object... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	/*------------------------------ 会话 ------------------------------*/

	/**
	 * Stores a conversation; an existing one (same chat and user) gets the new type, subject,
	 * content and times, keeping its unread count and pin.
	 */
	public void saveChat(ChatModel chat) {
		ContentValues v = new ContentValues();
		v.put("chattype", chat.getChattype());
		v.put("subject", chat.getSubject());
		v.put("content", chat.getContent());
		v.put("contenttype", chat.getContenttype());
		v.put("chattime", chat.getChattime());
		v.put("creatorid", chat.getCreatorid());
		v.put("create_time", chat.getCreateTime());
		// 0 is a ChatModel's unset group type (callers of ordinary chats leave it): the column
		// keeps its value, 3 for a new row
		if (chat.getGrouptype() != 0) {
			v.put("group_type", chat.getGrouptype());
		}
		// Setting deleted to 0 brings back a conversation hidden from loadRecentChat.
		v.put("deleted", 0);
		SQLiteDatabase db = writable();
		// The update's changed-row count picks the branch: 0 means the chat is new for this user,
		// so the key columns and the starting unread count and pin are added to the same values
		// before the insert.
		if (db.update("im_chat", v, "chatid=? and userid=?", args(chat.getChatid(), chat.getSelfid())) == 0) {
			v.put("chatid", chat.getChatid());
			v.put("userid", chat.getSelfid());
			v.put("newcount", chat.getUnReadCount());
			v.put("is_top", chat.getIsTop());
			db.insert("im_chat", null, v);
		}
		// Observers are notified whether the row was updated or inserted.
		notifyChat();
	}

	/**
	 * True for a row of this chat and user whether or not it is marked deleted; saveBroadcast2Chat
	 * uses it to choose between raising the count and inserting.
	 */
	public boolean existChat(String chatid, int userid) {
		Cursor c = readable().rawQuery("select _id from im_chat where chatid=? and userid=?", args(chatid, userid));
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	/**
	 * The conversation, or null when there is none.
	 */
	public ChatModel getChat(String chatid, int userid) {
		return getChatModel(chatid, userid);
	}

	/**
	 * The conversation with its unread count (and, for single chats, the contact's sex); null when
	 * there is none.
	 */
	public ChatModel getChatModel(String chatid, int userid) {
		ChatModel chat = null;
		// The join adds the contact's sex only for single chats (chattype 0), whose chatid is the
		// peer's user id; group chats and users missing from im_user get 0 through ifnull.
		Cursor c = readable().rawQuery("select c.*, ifnull(u.sex,0) as usersex from im_chat c left join im_user u"
				+ " on c.chattype=0 and c.chatid=u.user_id where c.chatid=? and c.userid=?", args(chatid, userid));
		if (c.moveToFirst()) {
			chat = readChat(c);
		}
		c.close();
		return chat;
	}

	/**
	 * As getChatModel, but never null: a missing conversation comes back empty.
	 */
	public ChatModel loadChat(int userid, String chatid) {
		ChatModel chat = getChatModel(chatid, userid);
		return chat == null ? new ChatModel() : chat;
	}

	/**
	 * All conversations of the user not deleted: pinned ones first, then newest first.
	 */
	public void loadRecentChat(ArrayList<ChatModel> list, int userid) {
		// is_top desc puts pinned rows (1) before the rest (0); inside each part the newest
		// chattime comes first.
		Cursor c = readable().rawQuery("select c.*, ifnull(u.sex,0) as usersex from im_chat c left join im_user u"
				+ " on c.chattype=0 and c.chatid=u.user_id where c.userid=? and c.deleted=0"
				+ " order by c.is_top desc, c.chattime desc", args(userid));
		while (c.moveToNext()) {
			list.add(readChat(c));
		}
		c.close();
	}

	/**
	 * The ten newest conversations of the user.
	 */
	public ArrayList<ChatModel> getTenChat(int userid) {
		ArrayList<ChatModel> list = new ArrayList<ChatModel>();
		// usersex is a constant 0 instead of a join, and it must still be selected because
		// readChat looks the column up by name.
		Cursor c = readable().rawQuery("select c.*, 0 as usersex from im_chat c where c.userid=? and c.deleted=0"
				+ " order by c.chattime desc limit 10", args(userid));
		while (c.moveToNext()) {
			list.add(readChat(c));
		}
		c.close();
		return list;
	}

	/**
	 * Reads every column by name, so any query passed here must select all of them, including the
	 * computed usersex.
	 */
	private ChatModel readChat(Cursor c) {
		ChatModel chat = new ChatModel();
		chat.setId(getInt(c, "_id"));
		chat.setChatid(getString(c, "chatid"));
		chat.setSelfid(getInt(c, "userid"));
		chat.setChattype(getInt(c, "chattype"));
		chat.setSubject(getString(c, "subject"));
		chat.setContent(getString(c, "content"));
		chat.setContenttype(getInt(c, "contenttype"));
		chat.setChattime(getInt(c, "chattime"));
		chat.setCreatorid(getInt(c, "creatorid"));
		chat.setCreateTime(getInt(c, "create_time"));
		chat.setGrouptype(getInt(c, "group_type"));
		chat.setIsTop(getInt(c, "is_top"));
		chat.setUnReadCount(getInt(c, "newcount"));
		chat.setSex(getInt(c, "usersex"));
		return chat;
	}

	/**
	 * Removes the conversation with its messages and members.
	 */
	public void deleteChat(String chatid, int userid) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			// The three deletes share one transaction, so either all go or none; messages are
			// matched by owner, but members only by chat id, since im_chat_member has no owner
			// column in these queries.
			db.delete("im_chat", "chatid=? and userid=?", args(chatid, userid));
			db.delete("im_chat_content", "chatid=? and ownerid=?", args(chatid, userid));
			db.delete("im_chat_member", "chatid=?", args(chatid));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChat();
	}

	/**
	 * The subject of the chat; "" when unknown.
	 */
	public String getChatSubject(String chatid) {
		String subject = null;
		// limit 1 takes the subject of any row of this chat, whichever local user it belongs to.
		Cursor c = readable().rawQuery("select subject from im_chat where chatid=? limit 1", args(chatid));
		if (c.moveToFirst()) {
			subject = c.getString(0);
		}
		c.close();
		return subject == null ? "" : subject;
	}

	public void updateChatSubject(String subject, int moditime, String chatid, int userid) {
		ContentValues v = new ContentValues();
		v.put("subject", subject);
		// The change time also becomes chattime, so a renamed chat moves up in loadRecentChat.
		v.put("chattime", moditime);
		writable().update("im_chat", v, "chatid=? and userid=?", args(chatid, userid));
		notifyChat();
	}

	public void updateChatType(int userid, String chatid, int chattype) {
		ContentValues v = new ContentValues();
		v.put("chattype", chattype);
		writable().update("im_chat", v, "chatid=? and userid=?", args(chatid, userid));
		notifyChat();
	}

	public void updateChatGroupTime(int chattime, String chatid, int userid) {
		ContentValues v = new ContentValues();
		v.put("chattime", chattime);
		// Unlike the other conversation updates, this one sends no change notice.
		writable().update("im_chat", v, "chatid=? and userid=?", args(chatid, userid));
	}

	public void updateChat(String content, int chattime, String chatid, int contenttype, int userid) {
		ContentValues v = new ContentValues();
		v.put("content", content);
		v.put("chattime", chattime);
		v.put("contenttype", contenttype);
		writable().update("im_chat", v, "chatid=? and userid=?", args(chatid, userid));
		notifyChat();
	}

	/**
	 * is_top 1 pins the conversation at the top of the list.
	 */
	public void updateChatTop(String chatid, int userid, int top) {
		ContentValues v = new ContentValues();
		v.put("is_top", top);
		writable().update("im_chat", v, "chatid=? and userid=?", args(chatid, userid));
		notifyChat();
	}

	/**
	 * 讨论组已解散：会话标为不存在的讨论组（chattype 100）
	 */
	public void updateVGroup2Delete(String groupid) {
		ContentValues v = new ContentValues();
		v.put("chattype", 100);
		// Matched on chatid alone, so the row of every local user who has this group changes.
		writable().update("im_chat", v, "chatid=?", args(groupid));
		notifyChat();
	}

	/**
	 * A service-account message: the conversation of all accounts ("0000000000000000000",
	 * chattype 1, group type 0) or of one account (chattype 6, group type 5) gets the message as
	 * its last content and one more unread.
	 */
	public void updateWXChat(String chatid, String title, int chattime, String content, int userid) {
		SQLiteDatabase db = writable();
		ContentValues v = new ContentValues();
		v.put("subject", title);
		v.put("content", content);
		v.put("contenttype", 0);
		v.put("chattime", chattime);
		v.put("deleted", 0);
		db.beginTransaction();
		try {
			// For an existing chat, the first statement sets content and time and the second adds
			// one unread, because ContentValues cannot express newcount+1; the transaction keeps
			// both together.
			if (db.update("im_chat", v, "chatid=? and userid=?", args(chatid, userid)) > 0) {
				db.execSQL("update im_chat set newcount=newcount+1 where chatid=? and userid=?", args(chatid, userid));
			} else {
				// The all-accounts id gets chattype 1 and group type 0; any other id gets 6 and 5.
				boolean all = chatid.equals("0000000000000000000");
				v.put("chatid", chatid);
				v.put("userid", userid);
				v.put("chattype", all ? 1 : 6);
				v.put("group_type", all ? 0 : 5);
				v.put("create_time", chattime);
				v.put("newcount", 1);
				db.insert("im_chat", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChat();
	}

	/**
	 * Group information from the server: the conversation (created when missing) gets the subject
	 * and creator, and the member list is replaced.
	 */
	public void groupEdit(int creatorid, int userid, int createtime, String groupid, String groupname, int[] users) {
		OrganizationDAO orgDao = OrganizationDAO.getInstance();
		// Names are looked up before the transaction opens, one getEmployeeName call per member,
		// in the order of users.
		String[] names = new String[users.length];
		for (int i = 0; i < users.length; i++) {
			names[i] = orgDao.getEmployeeName(users[i]);
		}
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			ContentValues v = new ContentValues();
			v.put("subject", groupname);
			v.put("creatorid", creatorid);
			// An existing chat only gets the new name and creator; a new one also starts with
			// empty content, createtime as both chattime and create_time, and chattype 1.
			if (db.update("im_chat", v, "chatid=? and userid=?", args(groupid, userid)) == 0) {
				v.put("chatid", groupid);
				v.put("userid", userid);
				v.put("chattype", 1);
				v.put("content", "");
				v.put("chattime", createtime);
				v.put("create_time", createtime);
				db.insert("im_chat", null, v);
			}
			// The old list is deleted first so members who left disappear; each member is then
			// written with replace, which overwrites a row that clashes on a unique key instead of
			// failing, and the _id order follows the users array.
			db.delete("im_chat_member", "chatid=?", args(groupid));
			for (int i = 0; i < users.length; i++) {
				ContentValues m = new ContentValues();
				m.put("chatid", groupid);
				m.put("userid", users[i]);
				m.put("username", names[i]);
				db.replace("im_chat_member", null, m);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChat();
	}

	/**
	 * An existing group chat whose members are exactly users; "" when there is none.
	 */
	public String findChatGroupID(int[] users) {
		// A LinkedHashSet drops repeated ids, so {5, 7, 5} is two members, and keeps their order
		// for the placeholders.
		LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
		for (int user : users) {
			set.add(user);
		}
		if (set.isEmpty()) {
			return "";
		}
		StringBuilder in = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		// The first argument is the logged-in user, whose group chats (chattype 1) are searched.
		args.add(String.valueOf(ECloudApp.i().getLoginInfo().getUserid()));
		for (Integer user : set) {
			// One placeholder per distinct id, joined by commas, e.g. "?,?" for two ids.
			in.append(in.length() == 0 ? "?" : ",?");
			args.add(String.valueOf(user));
		}
		// The set size is bound twice, once for each condition in the having clause.
		args.add(String.valueOf(set.size()));
		args.add(String.valueOf(set.size()));
		String chatid = "";
		// Per chat, sum(m.userid in (...)) counts members that are in the set and count(*) counts
		// all members; both equal to the set size means the same members. Example: users {5, 7}
		// and a group of 5, 7, 9 give sum 2 but count 3, so it is skipped. The sizes are bound as
		// text, and SQLite never finds an integer equal to a text value, hence cast(? as integer).
		Cursor c = readable().rawQuery("select m.chatid from im_chat_member m join im_chat c on c.chatid=m.chatid"
				+ " where c.userid=? and c.chattype=1 group by m.chatid"
				+ " having sum(m.userid in (" + in + "))=cast(? as integer) and count(*)=cast(? as integer) limit 1", args.toArray(new String[args.size()]));
		if (c.moveToFirst()) {
			chatid = c.getString(0);
		}
		c.close();
		return chatid;
	}

	/**
	 * Adds the contacts of the user's chats (single-chat peers and group members) whose details
	 * were never downloaded.
	 */
	public void getNeedUpdateUser(int userid, HashSet<Integer> users) {
		// Single-chat chatids hold the peer's id as text and are cast to integer so union can
		// merge them with group members and drop duplicates. The left join keeps ids with no
		// im_user row, whose null initialize becomes 0 through ifnull, so they count as not
		// downloaded; ids of 0 or less and the user's own id are skipped.
		Cursor c = readable().rawQuery("select p.id from (select cast(chatid as integer) as id from im_chat where userid=? and chattype=0"
				+ " union select m.userid as id from im_chat_member m join im_chat c on c.chatid=m.chatid where c.userid=?) p"
				+ " left join im_user u on p.id=u.user_id where p.id>0 and p.id<>? and ifnull(u.initialize,0)<>1", args(userid, userid, userid));
		while (c.moveToNext()) {
			users.add(c.getInt(0));
		}
		c.close();
	}

	/*------------------------------ 会话成员 ------------------------------*/

	public void addChatMember(String chatid, int userid, String username) {
		ContentValues v = new ContentValues();
		v.put("chatid", chatid);
		v.put("userid", userid);
		v.put("username", username);
		// replace overwrites a row that clashes on a unique key instead of failing on it.
		writable().replace("im_chat_member", null, v);
	}

	public void removeChatMember(String chatid, int userid) {
		writable().delete("im_chat_member", "chatid=? and userid=?", args(chatid, userid));
	}

	public int getChatMemberCount(String chatid) {
		Cursor c = readable().rawQuery("select count(*) from im_chat_member where chatid=?", args(chatid));
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	public void loadChatMemberID(String chatid, ArrayList<Integer> userids) {
		// _id order is insertion order, which for lists written by groupEdit is the order of the
		// server's users array.
		Cursor c = readable().rawQuery("select userid from im_chat_member where chatid=? order by _id", args(chatid));
		while (c.moveToNext()) {
			userids.add(c.getInt(0));
		}
		c.close();
	}

	/**
	 * The members of a group chat in the order they joined.
	 */
	public ArrayList<ChatMemberModel> loadChatMember(String chatid) {
		ArrayList<ChatMemberModel> list = new ArrayList<ChatMemberModel>();
		// username comes from the member row; sex and the two avatar columns come from im_user and
		// are null for users missing there.
		Cursor c = readable().rawQuery("select m._id, m.userid, m.username, u.sex, u.album, u.localalbum from im_chat_member m"
				+ " left join im_user u on m.userid=u.user_id where m.chatid=? order by m._id", args(chatid));
		readMembers(c, chatid, list);
		return list;
	}

	/**
	 * The members of a fixed group, by pinyin.
	 */
	public void loadFGroupMember(String groupid, ArrayList<ChatMemberModel> list) {
		// Unlike loadChatMember, the name comes from im_user; in SQLite nulls sort first, so
		// members without an im_user row come before the rest, ordered among themselves by _id.
		Cursor c = readable().rawQuery("select m._id, m.userid, u.username, u.sex, u.album, u.localalbum from im_fgroup_member m"
				+ " left join im_user u on m.userid=u.user_id where m.groupid=? order by u.pinyin, m._id", args(groupid));
		readMembers(c, groupid, list);
	}

	/**
	 * Closes the cursor it is given; empty names are filled in a second pass after the cursor is
	 * closed, with the employee name or the unknown-user string.
	 */
	private void readMembers(Cursor c, String chatid, ArrayList<ChatMemberModel> list) {
		while (c.moveToNext()) {
			ChatMemberModel member = new ChatMemberModel();
			member.setId(getInt(c, "_id"));
			member.setChatid(chatid);
			member.setUserid(getInt(c, "userid"));
			member.setUsername(getString(c, "username"));
			member.setSex(getInt(c, "sex"));
			member.setAlbum(getString(c, "album"));
			member.setLocalAlbum(getString(c, "localalbum"));
			list.add(member);
		}
		c.close();
		for (ChatMemberModel member : list) {
			if (TextUtils.isEmpty(member.getUsername())) {
				member.setUsername(userName(member.getUserid()));
			}
		}
	}

	/**
	 * The member names, each followed by ",".
	 */
	public String getChatMemberName(String chatid) {
		// Example: members A and B give "A,B,"; a chat with no members gives "".
		StringBuilder sb = new StringBuilder();
		for (ChatMemberModel member : loadChatMember(chatid)) {
			sb.append(member.getUsername()).append(",");
		}
		return sb.toString();
	}

	/**
	 * 固定群组的名称；没有时为 ""
	 */
	public String getFGroupName(String groupid) {
		String name = null;
		Cursor c = readable().rawQuery("select groupname from im_fgroup where groupid=?", args(groupid));
		if (c.moveToFirst()) {
			name = c.getString(0);
		}
		c.close();
		return name == null ? "" : name;
	}

	public void saveGroupTimespan(String groupid, int timespan) {
		ContentValues v = new ContentValues();
		v.put("group_id", groupid);
		v.put("timespan", timespan);
		// replace writes the span, overwriting a row that clashes on a unique key.
		writable().replace("im_group_timespan", null, v);
	}

	/*------------------------------ 消息 ------------------------------*/

	/**
	 * Stores a message and brings its conversation up to date (created when missing, with one
	 * more unread for an unread message). Images embedded in a text (model.getImages(): token ->
	 * file name) are stored as image messages after it; their ids are returned. chattype is the
	 * chat's type, or 3/4 for a single/group message this user sent from another terminal.
	 * received: true for messages from the server, whose caller notifies observers itself.
	 */
	public int[] saveChatContent(int chattype, ChatContentModel model, boolean received) {
		// 3 and 4 are stored under the ordinary types 0 and 1, so a message sent from another
		// terminal lands in the same single or group conversation as one sent here.
		if (chattype == 3) {
			chattype = 0;
		} else if (chattype == 4) {
			chattype = 1;
		}
		int[] ids = saveContent(chattype, model);
		// Only locally made messages notify here.
		if (!received) {
			notifyChat();
		}
		return ids;
	}

	/**
	 * 一呼万应消息：会话以广播消息id为chatid（chattype 7），发起人为creatorid
	 */
	public void saveBroadcast(ChatContentModel model) {
		// No change notice is sent from here.
		saveContent(7, model);
	}

	private int[] saveContent(int chattype, ChatContentModel model) {
		HashMap<String, String> images = model.getImages();
		// images may be null; the id array has one slot per image and is empty when there are
		// none.
		int[] ids = new int[images == null ? 0 : images.size()];
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			// insert returns the new row id, or -1 when it fails, narrowed to int for the model.
			model.setId((int) insertContent(db, model));
			// An unread text counts 1 toward the conversation's unread messages, a read one 0.
			int unread = model.getReadflag() == 0 ? 1 : 0;
			if (images != null) {
				int i = 0;
				// Each image becomes its own image message (content type 1) with the text's chat,
				// sender, time, flags and msgid, the token in attachment_url and the file name in
				// attachment_name; HashMap iteration order decides their order.
				for (Map.Entry<String, String> image : images.entrySet()) {
					ChatContentModel imageModel = new ChatContentModel();
					imageModel.setChatid(model.getChatid());
					imageModel.setSelfid(model.getSelfid());
					imageModel.setUserid(model.getUserid());
					imageModel.setChattime(model.getChattime());
					imageModel.setSendflag(model.getSendflag());
					imageModel.setReadflag(model.getReadflag());
					imageModel.setFromToFlag(model.getFromToFlag());
					imageModel.setMsgid(model.getMsgid());
					imageModel.setMsgType(model.getMsgType());
					imageModel.setContenttype(1);
					imageModel.setContent("");
					imageModel.setAttachment("");
					imageModel.setAttachmentUrl(image.getKey());
					imageModel.setAttachmentName(image.getValue());
					ids[i++] = (int) insertContent(db, imageModel);
					// Each image inherits the text's readflag, so an unread text with two images
					// adds 3 in all.
					unread += imageModel.getReadflag() == 0 ? 1 : 0;
				}
			}
			// The conversation is written last inside the same transaction, so the messages and
			// newcount are stored together or not at all.
			saveConversation(db, chattype, model, unread);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ids;
	}

	/**
	 * Maps every model field to its column and returns the new row id, or -1 when the insert
	 * fails.
	 */
	private long insertContent(SQLiteDatabase db, ChatContentModel model) {
		ContentValues v = new ContentValues();
		v.put("chatid", model.getChatid());
		v.put("userid", model.getUserid());
		v.put("ownerid", model.getSelfid());
		v.put("content", model.getContent());
		v.put("contenttype", model.getContenttype());
		v.put("chattime", model.getChattime());
		v.put("sendflag", model.getSendflag());
		v.put("readflag", model.getReadflag());
		v.put("readtime", model.getReadtime());
		v.put("receipt", model.getReceipt());
		v.put("fromToFlag", model.getFromToFlag());
		v.put("msg_type", model.getMsgType());
		v.put("msg_id", model.getMsgid());
		v.put("yhwy_src_msg_id", model.getSrcMsgid());
		v.put("listenflag", model.getListenflag());
		v.put("attachment", model.getAttachment());
		v.put("attachment_name", model.getAttachmentName());
		v.put("attachment_size", model.getAttachmentSize());
		v.put("attachment_url", model.getAttachmentUrl());
		v.put("isthumbnail", model.getIsthumbnail());
		v.put("cloudfileid", model.getFileid());
		v.put("yhby_read_tag", model.getYhbyReadTag());
		return db.insert("im_chat_content", null, v);
	}

	private void saveConversation(SQLiteDatabase db, int chattype, ChatContentModel model, int unread) {
		ContentValues v = new ContentValues();
		// The conversation shows the text message itself as its last content, not the images split
		// off from it.
		v.put("content", model.getContent());
		v.put("contenttype", model.getContenttype());
		v.put("chattime", model.getChattime());
		v.put("deleted", 0);
		String[] where = args(model.getChatid(), model.getSelfid());
		// An existing row gets the last content and is brought back if deleted; newcount is raised
		// by a separate statement because ContentValues cannot express newcount+n.
		if (db.update("im_chat", v, "chatid=? and userid=?", where) > 0) {
			if (unread > 0) {
				db.execSQL("update im_chat set newcount=newcount+? where chatid=? and userid=?",
						new Object[] { unread, model.getChatid(), model.getSelfid() });
			}
			return;
		}
		// A new chat's subject depends on its type: the peer's name for single chats, the fixed
		// group's name for type 2, and for type 7 the sender's name with the sender as creator;
		// other types start with an empty subject and creator 0.
		String subject = "";
		int creatorid = 0;
		if (chattype == 0) {
			try {
				// chatid holds the peer's numeric id; a non-numeric one leaves the subject empty.
				subject = OrganizationDAO.getInstance().getEmployeeName(Integer.parseInt(model.getChatid()));
			} catch (NumberFormatException e) {
				subject = "";
			}
		} else if (chattype == 2) {
			subject = getFGroupName(model.getChatid());
		} else if (chattype == 7) {
			creatorid = model.getUserid();
			subject = OrganizationDAO.getInstance().getEmployeeName(creatorid);
		}
		v.put("chatid", model.getChatid());
		v.put("userid", model.getSelfid());
		v.put("chattype", chattype);
		v.put("subject", subject);
		v.put("creatorid", creatorid);
		v.put("create_time", model.getChattime());
		v.put("newcount", unread);
		db.insert("im_chat", null, v);
	}

	/**
	 * A reply to this user's one-to-many message: stored under the replier's id (chatid), with the
	 * broadcast id as source.
	 */
	public void saveBroadcastReply(ChatContentModel model) {
		// Only the message row is written; the conversation and its unread count are left to
		// saveBroadcast2Chat, and no change notice is sent.
		model.setId((int) insertContent(writable(), model));
	}

	/**
	 * A reply arrived for the one-to-many message srcMsgId: its conversation (chatid = the message
	 * id, chattype 7, created by this user) gets one more unread.
	 */
	public void saveBroadcast2Chat(long srcMsgId, int senderId, int userid) {
		String chatid = String.valueOf(srcMsgId);
		SQLiteDatabase db = writable();
		if (existChat(chatid, userid)) {
			// An existing chat gets one more unread and is brought back if deleted; its content
			// and time are left as they are.
			db.execSQL("update im_chat set newcount=newcount+1, deleted=0 where chatid=? and userid=?", args(chatid, userid));
		} else {
			String title = "";
			String content = "";
			// Now, in seconds, is used when the message is missing from im_broadcast_content.
			int sendtime = (int) (System.currentTimeMillis() / 1000);
			Cursor c = db.rawQuery("select title, content, sendtime from im_broadcast_content where broadcast_id=?", args(srcMsgId));
			if (c.moveToFirst()) {
				title = c.getString(0);
				content = c.getString(1);
				sendtime = c.getInt(2);
			}
			c.close();
			ContentValues v = new ContentValues();
			v.put("chatid", chatid);
			v.put("userid", userid);
			v.put("chattype", 7);
			v.put("subject", title);
			v.put("content", content);
			v.put("chattime", sendtime);
			v.put("create_time", sendtime);
			v.put("creatorid", userid);
			v.put("newcount", 1);
			db.insert("im_chat", null, v);
		}
		notifyChat();
	}

	/**
	 * Stores a group notice (content type 100, already read) at createtime; it also becomes the
	 * conversation's last content. Returns the message id.
	 */
	public int saveChatNotice(String chatid, String notice, int userid, int createtime) {
		// A msgid of 0 marks a notice with no server message id.
		return saveChatNotice(chatid, notice, userid, createtime, 0);
	}

	public int saveChatNotice(String chatid, String notice, int userid, int createtime, long msgid) {
		ChatContentModel model = new ChatContentModel();
		model.setChatid(chatid);
		model.setUserid(userid);
		// Sender and owner are both userid, and with fromToFlag 1 and readflag 1 the notice adds
		// no unread.
		model.setSelfid(userid);
		model.setContent(notice);
		model.setContenttype(100);
		model.setChattime(createtime);
		model.setFromToFlag(1);
		model.setReadflag(1);
		model.setMsgid(msgid);
		model.setAttachment("");
		SQLiteDatabase db = writable();
		int id = (int) insertContent(db, model);
		// updateChat shows the notice as last content with content type 0, not 100, and sends the
		// change notice.
		updateChat(notice, createtime, chatid, 0, userid);
		return id;
	}

	/**
	 * Rewrites the notice stored with msgid; returns its id, 0 when there is none.
	 */
	public int updateChatNotice(long msgid, String chatid, int userid, String notice, int createtime) {
		int id = 0;
		SQLiteDatabase db = writable();
		// The msgid is matched within this chat and owner only, so a message with the same msgid
		// in another chat is left alone.
		Cursor c = db.rawQuery("select _id from im_chat_content where msg_id=? and chatid=? and ownerid=?", args(msgid, chatid, userid));
		if (c.moveToFirst()) {
			id = c.getInt(0);
		}
		c.close();
		if (id > 0) {
			ContentValues v = new ContentValues();
			v.put("content", notice);
			v.put("chattime", createtime);
			db.update("im_chat_content", v, "_id=?", args(id));
			updateChat(notice, createtime, chatid, 0, userid);
		}
		return id;
	}

	public boolean isExistMsgId(long msgid, int senderid) {
		// True when a message with this msgid from this sender is stored under any owner.
		Cursor c = readable().rawQuery("select _id from im_chat_content where msg_id=? and userid=? limit 1", args(msgid, senderid));
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	public int getChatContentTotalCount(String chatid, int userid, String query) {
		Cursor c;
		// An empty or null query counts all messages; otherwise like matches a substring,
		// case-insensitively for ASCII, and any % or _ in query acts as a wildcard.
		if (TextUtils.isEmpty(query)) {
			c = readable().rawQuery("select count(*) from im_chat_content where chatid=? and ownerid=?", args(chatid, userid));
		} else {
			c = readable().rawQuery("select count(*) from im_chat_content where chatid=? and ownerid=? and content like ?",
					args(chatid, userid, "%" + query + "%"));
		}
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	/**
	 * Ends with a space so a where clause can follow; usersex is 0 for senders missing from
	 * im_user, and readContent needs the column.
	 */
	private static final String CONTENT_SELECT = "select c.*, ifnull(u.sex,0) as usersex from im_chat_content c"
			+ " left join im_user u on c.userid=u.user_id ";

	/**
	 * Up to count messages sent before beforeTime (0: the newest), oldest first, appended to list.
	 */
	public void loadChatContent(String chatid, int userid, int beforeTime, int count, ArrayList<ChatContentModel> list) {
		Cursor c;
		if (beforeTime > 0) {
			// Descending order with limit takes the newest count messages before the time; _id
			// breaks ties between messages of the same second.
			c = readable().rawQuery(CONTENT_SELECT + "where c.chatid=? and c.ownerid=? and c.chattime<?"
					+ " order by c.chattime desc, c._id desc limit ?", args(chatid, userid, beforeTime, count));
		} else {
			c = readable().rawQuery(CONTENT_SELECT + "where c.chatid=? and c.ownerid=?"
					+ " order by c.chattime desc, c._id desc limit ?", args(chatid, userid, count));
		}
		ArrayList<ChatContentModel> page = readContents(c);
		// Reversed so the page runs oldest first, as it is displayed.
		Collections.reverse(page);
		if (page.size() > 0) {
			// The first message's separator depends on the message just before the page: with
			// DATE_SPAN 300, one 200 seconds earlier hides the date and one 400 seconds earlier
			// shows it.
			setChatDates(page, previousChatTime(chatid, userid, page.get(0).getChattime(), page.get(0).getId()));
		}
		// The page is appended after whatever list already holds.
		list.addAll(page);
	}

	/**
	 * Fills model from the message with id _id; model is left as it is when there is none.
	 */
	public void loadChatContent(int id, ChatContentModel model) {
		if (model == null) {
			return;
		}
		Cursor c = readable().rawQuery(CONTENT_SELECT + "where c._id=?", args(id));
		if (c.moveToFirst()) {
			readContent(c, model);
		}
		c.close();
		// Equal only when the row was found (or the model already carried this id), so names and
		// the date are filled only then.
		if (model.getId() == id) {
			ArrayList<ChatContentModel> one = new ArrayList<ChatContentModel>();
			one.add(model);
			setChatDates(one, previousChatTime(model.getChatid(), model.getSelfid(), model.getChattime(), id));
			fillNames(one);
		}
	}

	/**
	 * One page of the history (pageSize per page, oldest first), optionally only messages whose
	 * text contains query. With lastDate > 0 the page starts after that time instead.
	 */
	public void loadHistoryChatContent(String chatid, int pageSize, int page, String query, ArrayList<ChatContentModel> list,
			int userid, int lastDate) {
		StringBuilder sql = new StringBuilder(CONTENT_SELECT).append("where c.chatid=? and c.ownerid=?");
		ArrayList<String> args = new ArrayList<String>();
		args.add(chatid);
		args.add(String.valueOf(userid));
		if (!TextUtils.isEmpty(query)) {
			sql.append(" and c.content like ?");
			args.add("%" + query + "%");
		}
		// The next page is the pageSize messages after lastDate, ignoring page; chattime>lastDate
		// means it starts with the first second after lastDate.
		if (lastDate > 0) {
			sql.append(" and c.chattime>? order by c.chattime, c._id limit ?");
			args.add(String.valueOf(lastDate));
			args.add(String.valueOf(pageSize));
		} else {
			// offset is page times pageSize, e.g. page 2 of size 20 skips 40 messages.
			sql.append(" order by c.chattime, c._id limit ? offset ?");
			args.add(String.valueOf(pageSize));
			args.add(String.valueOf(page * pageSize));
		}
		Cursor c = readable().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		ArrayList<ChatContentModel> result = readContents(c);
		// A previous time of 0 makes the first message of every page show its date.
		setChatDates(result, 0);
		list.addAll(result);
	}

	/**
	 * The newest message of the chat, or null.
	 */
	public ChatContentModel loadLastChatContent(String chatid, int userid) {
		ChatContentModel model = null;
		// Unlike the list loaders, this leaves the sender name and the date separator unset.
		Cursor c = readable().rawQuery(CONTENT_SELECT + "where c.chatid=? and c.ownerid=? order by c.chattime desc, c._id desc limit 1",
				args(chatid, userid));
		if (c.moveToFirst()) {
			model = new ChatContentModel();
			readContent(c, model);
		}
		c.close();
		return model;
	}

	/**
	 * Closes the cursor, then fills sender names for the whole list.
	 */
	private ArrayList<ChatContentModel> readContents(Cursor c) {
		ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
		while (c.moveToNext()) {
			ChatContentModel model = new ChatContentModel();
			readContent(c, model);
			list.add(model);
		}
		c.close();
		fillNames(list);
		return list;
	}

	private void readContent(Cursor c, ChatContentModel model) {
		model.setId(getInt(c, "_id"));
		model.setChatid(getString(c, "chatid"));
		model.setSelfid(getInt(c, "ownerid"));
		model.setUserid(getInt(c, "userid"));
		model.setUserSex(getInt(c, "usersex"));
		model.setContent(getString(c, "content"));
		model.setContenttype(getInt(c, "contenttype"));
		model.setChattime(getInt(c, "chattime"));
		model.setSendflag(getInt(c, "sendflag"));
		model.setReadflag(getInt(c, "readflag"));
		model.setReadtime(getInt(c, "readtime"));
		model.setReceipt(getInt(c, "receipt"));
		model.setFromToFlag(getInt(c, "fromToFlag"));
		model.setMsgType(getInt(c, "msg_type"));
		model.setMsgid(getLong(c, "msg_id"));
		model.setSrcMsgid(getLong(c, "yhwy_src_msg_id"));
		model.setListenflag(getInt(c, "listenflag"));
		String attachment = getString(c, "attachment");
		// A null attachment becomes "", and download is true only when a local path is stored.
		model.setAttachment(attachment == null ? "" : attachment);
		model.setDownload(!TextUtils.isEmpty(attachment));
		model.setAttachmentName(getString(c, "attachment_name"));
		model.setAttachmentSize(getInt(c, "attachment_size"));
		model.setAttachmentUrl(getString(c, "attachment_url"));
		model.setIsthumbnail(getInt(c, "isthumbnail"));
		model.setFileid(getLong(c, "cloudfileid"));
		model.setYhbyReadTag(getInt(c, "yhby_read_tag"));
	}

	/**
	 * Sender names, and the read count ("read/all") of this user's messages with a receipt.
	 */
	private void fillNames(ArrayList<ChatContentModel> list) {
		// Names are cached per sender for one call, so a page of messages from one sender costs
		// one lookup.
		HashMap<Integer, String> names = new HashMap<Integer, String>();
		YhbyDAO yhbyDAO = YhbyDAO.getInstance();
		for (ChatContentModel model : list) {
			String name = names.get(model.getUserid());
			if (name == null) {
				name = userName(model.getUserid());
				names.put(model.getUserid(), name);
			}
			model.setUsername(name);
			// For messages with fromToFlag 2 that have msgType 1 or a receipt, YhbyDAO supplies
			// the read count and the member count, e.g. 3 of 5 gives "3/5".
			if (model.getFromToFlag() == 2 && (model.getMsgType() == 1 || model.getReceipt() == 1)) {
				String msgid = String.valueOf(model.getMsgid());
				model.setYhbyCount(yhbyDAO.getYhbyMemberByReadCount(msgid, 1) + "/" + yhbyDAO.getAllYhbyMember(msgid));
			}
		}
	}

	/**
	 * A message shows the date when it is the first one or comes more than DATE_SPAN after the
	 * one before it (previousTime: the message before the list, 0 for none).
	 */
	private void setChatDates(ArrayList<ChatContentModel> list, int previousTime) {
		for (ChatContentModel model : list) {
			// A gap of exactly 300 seconds hides the date. Example: times 1000, 1200 and 1600 with
			// previousTime 0 show the date, then nothing (200 later), then the date (400 later).
			if (previousTime == 0 || model.getChattime() - previousTime > DATE_SPAN) {
				model.setChatdate(formatDate(model.getChattime()));
			} else {
				model.setChatdate("");
			}
			previousTime = model.getChattime();
		}
	}

	/**
	 * Uses the same order as loadChatContent: an earlier second, or the same second with a smaller
	 * _id; 0 when nothing comes before, which makes setChatDates show the date.
	 */
	private int previousChatTime(String chatid, int userid, int chattime, int id) {
		int time = 0;
		Cursor c = readable().rawQuery("select chattime from im_chat_content where chatid=? and ownerid=?"
				+ " and (chattime<? or (chattime=? and _id<?)) order by chattime desc, _id desc limit 1",
				args(chatid, userid, chattime, chattime, id));
		if (c.moveToFirst()) {
			time = c.getInt(0);
		}
		c.close();
		return time;
	}

	private String userName(int userid) {
		String name = OrganizationDAO.getInstance().getEmployeeName(userid);
		// An empty or null name becomes the unknown-user string from the resources.
		return TextUtils.isEmpty(name) ? ECloudApp.i().getResources().getString(R.string.unkown) : name;
	}

	public void deleteChatContent(String chatid, int id) {
		// Deleted by row id alone; the conversation's last content and unread count stay as they
		// are.
		writable().delete("im_chat_content", "_id=?", args(id));
		notifyChat();
	}

	/**
	 * Clears the chat's messages; the conversation stays, empty and read.
	 */
	public void deleteAllChatContent(String chatid, int userid) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			db.delete("im_chat_content", "chatid=? and ownerid=?", args(chatid, userid));
			ContentValues v = new ContentValues();
			v.put("content", "");
			v.put("contenttype", 0);
			v.put("newcount", 0);
			db.update("im_chat", v, "chatid=? and userid=?", args(chatid, userid));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChat();
	}

	/**
	 * Moves the messages of one chat into another (with its unread count).
	 */
	public void moveChatContent(String fromChatid, String toChatid, int userid) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			// Order matters: the target adds the source's count before the source is set to 0;
			// reversed, 0 would be added. Example: source 3 and target 2 end as source 0 and
			// target 5.
			db.execSQL("update im_chat set newcount=newcount+ifnull((select newcount from im_chat where chatid=? and userid=?),0)"
					+ " where chatid=? and userid=?", args(fromChatid, userid, toChatid, userid));
			db.execSQL("update im_chat set newcount=0 where chatid=? and userid=?", args(fromChatid, userid));
			ContentValues v = new ContentValues();
			v.put("chatid", toChatid);
			// Only the messages change chat id; the source conversation row stays, with no unread.
			db.update("im_chat_content", v, "chatid=? and ownerid=?", args(fromChatid, userid));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChat();
	}

	/*------------------------------ 未读 ------------------------------*/

	/**
	 * Unread messages of one chat.
	 */
	public int getUnreadCount(String chatid, int userid) {
		// 0 when the chat has no row for this user.
		return queryInt("select newcount from im_chat where chatid=? and userid=?", args(chatid, userid));
	}

	public int getUnreaderMessageCount(String chatid, String userid) {
		return queryInt("select newcount from im_chat where chatid=? and userid=?", args(chatid, userid));
	}

	/**
	 * Unread messages of all the user's chats.
	 */
	public int getUnreaderMessageCount(String userid) {
		// Deleted conversations are left out of the total.
		return queryInt("select sum(newcount) from im_chat where userid=? and deleted=0", args(userid));
	}

	/**
	 * Number of chats with unread messages.
	 */
	public int getContactCountWithUnReadMsg(int userid) {
		return queryInt("select count(*) from im_chat where userid=? and deleted=0 and newcount>0", args(userid));
	}

	/**
	 * The first column of the first row, or 0 when the query returns no rows.
	 */
	private int queryInt(String sql, String[] args) {
		Cursor c = readable().rawQuery(sql, args);
		int value = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return value;
	}

	/**
	 * Marks all messages of the chat read.
	 */
	public void updateMessageRead(String chatid, int userid) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			ContentValues v = new ContentValues();
			v.put("readflag", 1);
			// readflag=0 limits the update to messages still unread; the same transaction sets
			// newcount to 0, so messages and count change together.
			db.update("im_chat_content", v, "chatid=? and ownerid=? and readflag=0", args(chatid, userid));
			ContentValues chat = new ContentValues();
			chat.put("newcount", 0);
			db.update("im_chat", chat, "chatid=? and userid=?", args(chatid, userid));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChat();
	}

	/**
	 * Read on another terminal up to timestamp: messages until then are marked read and the
	 * unread count becomes the number of those still unread.
	 */
	public void updateMessageRead(String chatid, int userid, int timestamp) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			ContentValues v = new ContentValues();
			v.put("readflag", 1);
			// chattime<=timestamp also marks messages of that very second.
			db.update("im_chat_content", v, "chatid=? and ownerid=? and readflag=0 and chattime<=?", args(chatid, userid, timestamp));
			// newcount is recounted from the messages instead of cleared, so messages that arrived
			// after timestamp still count: 5 unread with 2 after timestamp leaves 2.
			db.execSQL("update im_chat set newcount=(select count(*) from im_chat_content where chatid=? and ownerid=? and readflag=0)"
					+ " where chatid=? and userid=?", args(chatid, userid, chatid, userid));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyChat();
	}

	/**
	 * Recounts the unread messages of the chat.
	 */
	public void upDateChatMessageCount(String chatid) {
		// A correlated subquery: each im_chat row of the chat, one per local user, gets the count
		// of its own owner's unread messages.
		writable().execSQL("update im_chat set newcount=(select count(*) from im_chat_content c"
				+ " where c.chatid=im_chat.chatid and c.ownerid=im_chat.userid and c.readflag=0) where chatid=?", args(chatid));
		notifyChat();
	}

	/*------------------------------ 消息状态 ------------------------------*/

	/**
	 * sendflag: 1 sending, 0 sent, 2 failed, 9 group dissolved, 100 download failed.
	 */
	public void updateSendStatus(String id, int sendflag) {
		ContentValues v = new ContentValues();
		v.put("sendflag", sendflag);
		// No change notice is sent for a status change.
		writable().update("im_chat_content", v, "_id=?", args(id));
	}

	public void updateSendTime(int id, int chattime) {
		ContentValues v = new ContentValues();
		v.put("chattime", chattime);
		writable().update("im_chat_content", v, "_id=?", args(id));
	}

	public void updateReceiptFlag(String id, int receipt) {
		ContentValues v = new ContentValues();
		v.put("receipt", receipt);
		writable().update("im_chat_content", v, "_id=?", args(id));
	}

	public void updateYhbyReadTag(String msgid, int tag) {
		ContentValues v = new ContentValues();
		v.put("yhby_read_tag", tag);
		// Matches every row with this msgid, including the image messages saveContent splits off
		// with the text's msgid.
		writable().update("im_chat_content", v, "msg_id=?", args(msgid));
	}

	/**
	 * The voice message was played.
	 */
	public void updateListenFlag(int id) {
		ContentValues v = new ContentValues();
		v.put("listenflag", 1);
		// Matched by row id; the conversation is not touched and no notice is sent.
		writable().update("im_chat_content", v, "_id=?", args(id));
	}

	/**
	 * A downloaded attachment: its local path, and isthumbnail (1 for a downloaded image).
	 */
	public void updateAttachment(String id, String attachment, int isthumbnail) {
		ContentValues v = new ContentValues();
		v.put("attachment", attachment);
		v.put("isthumbnail", isthumbnail);
		writable().update("im_chat_content", v, "_id=?", args(id));
	}

	public void updateLongContentAttachment(String id, String attachment, String content) {
		ContentValues v = new ContentValues();
		v.put("attachment", attachment);
		v.put("content", content);
		writable().update("im_chat_content", v, "_id=?", args(id));
	}

	public void updateAttachmentUrl(int id, String url) {
		ContentValues v = new ContentValues();
		v.put("attachment_url", url);
		writable().update("im_chat_content", v, "_id=?", args(id));
	}

	/**
	 * The id the file got in the cloud disk.
	 */
	public void updateAttachmentFileId(int id, long fileid) {
		ContentValues v = new ContentValues();
		v.put("cloudfileid", fileid);
		writable().update("im_chat_content", v, "_id=?", args(id));
	}

	public void updateContent(String msgid, String content) {
		ContentValues v = new ContentValues();
		v.put("content", content);
		// Every row with this msgid gets the same content, including image messages saved under
		// the text's msgid.
		writable().update("im_chat_content", v, "msg_id=?", args(msgid));
	}

	/**
	 * A recalled message (msgType 50) keeps its place and shows content instead; the chat's last
	 * content becomes the recall text too.
	 */
	public void updateContenttype(String msgid, int msgType, String content) {
		String chatid = null;
		int userid = 0;
		// The chat and owner are read before the rows are rewritten so the conversation can be
		// found afterward; with no match only the update runs.
		Cursor c = readable().rawQuery("select chatid, ownerid from im_chat_content where msg_id=? limit 1", args(msgid));
		if (c.moveToFirst()) {
			chatid = c.getString(0);
			userid = c.getInt(1);
		}
		c.close();
		ContentValues v = new ContentValues();
		v.put("msg_type", msgType);
		v.put("content", content);
		writable().update("im_chat_content", v, "msg_id=?", args(msgid));
		if (chatid != null) {
			// The chat's own chattime is read back and passed on, so updateChat keeps the time and
			// changes only the content; msgType becomes the conversation's contenttype.
			updateChat(content, queryInt("select chattime from im_chat where chatid=? and userid=?", args(chatid, userid)),
					chatid, msgType, userid);
		}
	}

	/**
	 * As above for a recall received in chatid; readflag is stored on the recalled message.
	 */
	public void updateContenttype(String msgid, int msgType, String content, String chatid, int readflag) {
		SQLiteDatabase db = writable();
		ContentValues v = new ContentValues();
		v.put("msg_type", msgType);
		v.put("content", content);
		v.put("readflag", readflag);
		// Matched by msgid within chatid; the conversation update matches chatid alone, so every
		// local user's row of the chat changes, and chattime stays.
		db.update("im_chat_content", v, "msg_id=? and chatid=?", args(msgid, chatid));
		ContentValues chat = new ContentValues();
		chat.put("content", content);
		chat.put("contenttype", msgType);
		db.update("im_chat", chat, "chatid=?", args(chatid));
		notifyChat();
	}

	/**
	 * A recall arrived as message id: it takes the place of the recalled message srcMsgid, which
	 * is deleted, and shows as a read text recall notice (msgType 50).
	 */
	public void updataContentType(long srcMsgid, int id) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			// Deletes every stored copy of srcMsgid except row id itself.
			db.delete("im_chat_content", "msg_id=? and _id<>?", args(srcMsgid, id));
			ContentValues v = new ContentValues();
			// Content type 0 makes the recall row a text message, and readflag 1 marks it read;
			// newcount is not changed here.
			v.put("contenttype", 0);
			v.put("msg_type", 50);
			v.put("readflag", 1);
			db.update("im_chat_content", v, "_id=?", args(id));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The red packet of model was opened: its stored JSON gets status 1. Returns the new JSON, or
	 * null when the content is not a red packet.
	 */
	public String updateRPPull(int userid, ChatContentModel model) {
		try {
			// Any parse failure, including a null or non-JSON content, ends in the catch below and
			// returns null.
			JsonElement element = new JsonParser().parse(model.getContent());
			if (!element.isJsonObject()) {
				return null;
			}
			JsonObject json = element.getAsJsonObject();
			// getAsString throws when type is not a primitive, which also ends in null.
			if (!json.has("type") || !"redPacket".equals(json.get("type").getAsString())) {
				return null;
			}
			// addProperty overwrites an existing status, so opening twice leaves status 1.
			json.addProperty("status", 1);
			String content = json.toString();
			ContentValues v = new ContentValues();
			v.put("content", content);
			// Limited to the model's row and this owner; the new JSON is returned even when no row
			// matched.
			writable().update("im_chat_content", v, "_id=? and ownerid=?", args(model.getId(), userid));
			return content;
		} catch (Exception e) {
			return null;
		}
	}

	/*------------------------------ 免打扰 ------------------------------*/

	/**
	 * 1: no new-message notification for this chat.
	 */
	public int getHideStatus(String chatid) {
		// 0 when the chat has no stored state.
		return queryInt("select hide_status from im_preferences where chatid=?", args(chatid));
	}

	/**
	 * Fills chatid -> mute state for every chat with a stored state.
	 */
	public void getHideStatus(HashMap<String, Integer> hideStatus) {
		Cursor c = readable().rawQuery("select chatid, hide_status from im_preferences", null);
		while (c.moveToNext()) {
			hideStatus.put(c.getString(0), c.getInt(1));
		}
		c.close();
	}

	public void updateHideStatus(String chatid, int status) {
		ContentValues v = new ContentValues();
		v.put("chatid", chatid);
		v.put("hide_status", status);
		// replace writes the state, overwriting a row that clashes on a unique key.
		writable().replace("im_preferences", null, v);
	}

	/*------------------------------ 聊天文件 ------------------------------*/

	public void saveChatFile(ChatFileModel file) {
		ContentValues v = chatFileValues(file);
		// The new row id, or -1 when the insert fails, is written back into the model.
		file.setId((int) writable().insert("im_chat_file", null, v));
	}

	/**
	 * The file of the same message and owner gets the new path and state (inserted when missing).
	 */
	public void updateChateFile(ChatFileModel file) {
		ContentValues v = chatFileValues(file);
		SQLiteDatabase db = writable();
		// Matched by message id and owner; the values include both, so the inserted row has the
		// same key.
		if (db.update("im_chat_file", v, "msg_id=? and ownerid=?", args(file.getMsgid(), file.getOwnerid())) == 0) {
			db.insert("im_chat_file", null, v);
		}
	}

	private ContentValues chatFileValues(ChatFileModel file) {
		ContentValues v = new ContentValues();
		v.put("msg_id", file.getMsgid());
		v.put("chatid", file.getChatid());
		v.put("file_name", file.getFileName());
		v.put("file_path", file.getFilePath());
		v.put("file_size", file.getFileSize());
		v.put("file_url", file.getFileUrl());
		v.put("senderid", file.getSenderid());
		v.put("sendtime", file.getSenderTime());
		v.put("ownerid", file.getOwnerid());
		// Stored as 1 or 0; loadChatFile turns it back into a boolean by comparing with 1.
		v.put("download", file.isDownload() ? 1 : 0);
		return v;
	}

	/**
	 * The files received in the owner's existing chats, newest first.
	 */
	public ArrayList<ChatFileModel> loadChatFile(int ownerid) {
		ArrayList<ChatFileModel> list = new ArrayList<ChatFileModel>();
		// The join drops files whose chat row was removed, as deleteChat does; a chat only marked
		// deleted still shows its files.
		Cursor c = readable().rawQuery("select f.* from im_chat_file f join im_chat c on c.chatid=f.chatid and c.userid=f.ownerid"
				+ " where f.ownerid=? order by f.sendtime desc", args(ownerid));
		while (c.moveToNext()) {
			ChatFileModel file = new ChatFileModel();
			file.setId(getInt(c, "_id"));
			file.setMsgid(getLong(c, "msg_id"));
			file.setChatid(getString(c, "chatid"));
			file.setFileName(getString(c, "file_name"));
			file.setFilePath(getString(c, "file_path"));
			file.setFileSize(getInt(c, "file_size"));
			file.setFileUrl(getString(c, "file_url"));
			file.setSenderid(getInt(c, "senderid"));
			file.setSenderTime(getInt(c, "sendtime"));
			file.setOwnerid(getInt(c, "ownerid"));
			file.setDownload(getInt(c, "download") == 1);
			list.add(file);
		}
		c.close();
		return list;
	}

	public void deleteChatFile(int id) {
		writable().delete("im_chat_file", "_id=?", args(id));
	}

	/*------------------------------ 广播通知 ------------------------------*/

	public boolean getBroadCastIsExist(int senderid, int sendtime, int recverid, String title, String message) {
		// ifnull on the stored side and "" for a null argument let a null title or text match a
		// stored null or "".
		Cursor c = readable().rawQuery("select _id from im_broadcast where noticeid=? and sendtime=? and recverid=?"
				+ " and ifnull(title,'')=? and ifnull(content,'')=? limit 1",
				args(senderid, sendtime, recverid, title == null ? "" : title, message == null ? "" : message));
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	/**
	 * A new, unread broadcast; noticeid keeps the sender's id and sender the sender's name.
	 */
	public void insertBroadcast(int senderid, int sendtime, int recverid, String title, String message) {
		ContentValues v = new ContentValues();
		v.put("noticeid", senderid);
		// Names are looked up at insert time and stored, so later renames do not change them.
		v.put("sender", OrganizationDAO.getInstance().getEmployeeName(senderid));
		v.put("sendtime", sendtime);
		v.put("recverid", recverid);
		v.put("recver", OrganizationDAO.getInstance().getEmployeeName(recverid));
		v.put("title", title);
		v.put("content", message);
		v.put("read_flag", 0);
		v.put("url", "");
		writable().insert("im_broadcast", null, v);
		// Notifies on the broadcast path under Chat.CONTENT_URI, not through notifyChat.
		notifyBroadcast();
	}

	/**
	 * Tells the conversation list (a Chat.CONTENT_URI path containing "broadcast") to merge the
	 * newest broadcast into its broadcasts row.
	 */
	public void notifyBroadcast() {
		ECloudApp.i().getContentResolver().notifyChange(Uri.withAppendedPath(Chat.CONTENT_URI, "broadcast"), null);
	}

	public int getBroadcastCount(int userid) {
		// Counts read and unread broadcasts alike.
		return queryInt("select count(*) from im_broadcast where recverid=?", args(userid));
	}

	public int getNewBroadcastCount(int userid) {
		return queryInt("select count(*) from im_broadcast where recverid=? and read_flag=0", args(userid));
	}

	/**
	 * Page page (from 0) of the broadcasts received, newest first.
	 */
	public void loadBroadcasts(int userid, int pageSize, int page, ArrayList<Broadcast> list) {
		// page 0 is the newest pageSize rows; equal sendtimes put the newer _id first.
		Cursor c = readable().rawQuery("select * from im_broadcast where recverid=? order by sendtime desc, _id desc limit ? offset ?",
				args(userid, pageSize, page * pageSize));
		while (c.moveToNext()) {
			Broadcast broadcast = new Broadcast();
			broadcast.Id = getInt(c, "_id");
			broadcast.Title = getString(c, "title");
			broadcast.subject = broadcast.Title;
			broadcast.Content = getString(c, "content");
			broadcast.SendUser = getString(c, "sender");
			broadcast.SendTime = getInt(c, "sendtime");
			broadcast.cdate = broadcast.SendTime;
			broadcast.url = getString(c, "url");
			list.add(broadcast);
		}
		c.close();
	}

	/**
	 * Notices of one app type (the JSON system messages stored with content type apptype: 101
	 * mail, 102 to-do, 103 meeting).
	 */
	public int getBroadcastCount(int userid, int apptype) {
		// Counts across all of the owner's chats, not one conversation.
		return queryInt("select count(*) from im_chat_content where ownerid=? and contenttype=?", args(userid, apptype));
	}

	/**
	 * Page page (from 0) of the notices of one app type, newest first; Title is the sender,
	 * subject the title, Content the text.
	 */
	public void loadBroadcasts(int userid, int pageSize, int page, int apptype, ArrayList<Broadcast> list) {
		Cursor c = readable().rawQuery("select _id, content, chattime from im_chat_content where ownerid=? and contenttype=?"
				+ " order by chattime desc, _id desc limit ? offset ?", args(userid, apptype, pageSize, page * pageSize));
		while (c.moveToNext()) {
			Broadcast broadcast = new Broadcast();
			broadcast.Id = c.getInt(0);
			broadcast.cdate = c.getInt(2);
			broadcast.SendTime = c.getInt(2);
			// optString gives "" for a missing field, and a sendtime in the JSON overrides the
			// stored chattime. Content that is not a JSON object keeps its raw text in Content,
			// leaving the other fields unset.
			try {
				JSONObject json = new JSONObject(c.getString(1));
				broadcast.Title = json.optString("sender");
				broadcast.SendUser = broadcast.Title;
				broadcast.subject = json.optString("title");
				broadcast.Content = json.optString("content");
				broadcast.subtype = json.optString("subtype");
				broadcast.url = json.optString("url");
				broadcast.SendTime = json.optInt("sendtime", broadcast.SendTime);
			} catch (Exception e) {
				broadcast.Content = c.getString(1);
			}
			list.add(broadcast);
		}
		c.close();
	}

	public void updateBroadcastRead(int userid) {
		ContentValues v = new ContentValues();
		v.put("read_flag", 1);
		writable().update("im_broadcast", v, "recverid=? and read_flag=0", args(userid));
		// Marking read notifies chat observers, not the broadcast path.
		notifyChat();
	}

	public void deleteBroadcast(int id) {
		// Deleted by row id with no change notice.
		writable().delete("im_broadcast", "_id=?", args(id));
	}

	public void deleteBroadcasts(int userid) {
		writable().delete("im_broadcast", "recverid=?", args(userid));
		notifyChat();
	}

	/*------------------------------ 其他 ------------------------------*/

	/**
	 * The user id (as text) of a user code; "" when unknown.
	 */
	public String getUserIdForUserCode(String usercode) {
		String userid = "";
		Cursor c = readable().rawQuery("select user_id from im_user where usercode=? limit 1", args(usercode));
		// "" is returned when no user has this code.
		if (c.moveToFirst()) {
			userid = c.getString(0);
		}
		c.close();
		return userid;
	}

	/**
	 * getColumnIndex returns -1 for a column the query did not select, and the cursor read then
	 * fails; every query read through these three helpers must select the named columns.
	 */
	public String getString(Cursor cursor, String param) {
		return cursor.getString(cursor.getColumnIndex(param));
	}

	public int getInt(Cursor cursor, String param) {
		return cursor.getInt(cursor.getColumnIndex(param));
	}

	public long getLong(Cursor cursor, String param) {
		return cursor.getLong(cursor.getColumnIndex(param));
	}
}
