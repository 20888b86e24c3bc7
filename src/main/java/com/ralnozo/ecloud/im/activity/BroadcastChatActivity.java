/*
 * Screen for a broadcast conversation the user started. onCreate parses the receiver ids, builds
 * the title from their names and binds CommunicationService; onResume and every send-completion
 * callback reload the message list from SQLite. Sending writes the conversation, receiver, message
 * and queue rows in one transaction, notifies observers of BroadcastChat.CONTENT_URI, then asks
 * the bound service to send. chatid is the shared key: it is null for a new conversation until the
 * first send sets it, and from then on every query and update filters on it together with userid.
 */
package com.ralnozo.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.data.BroadcastChat;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.IBroadcastMessageCallback;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.store.BroadcastDAO;
import com.ralnozo.ecloud.store.DatabaseHelper;
import com.ralnozo.ecloud.store.OrganizationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 自己发起的一呼万应会话。intent 带 "data"（接收人 id 的 JSON 数组），已有会话另带 "chatid"。
 * 列出会话中发出的消息及各自收到的回复数，点一条看回复；发送的新消息连同接收人存入
 * im_broadcast_* 表，并按每包 PACKET_SIZE 人排入发送队列（im_broadcast_send_queue，
 * 由服务的 sendBroadcastMessage 逐包发出 Out0069）。
 */
public class BroadcastChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "BroadcastChatActivity";
	// database encryption key
	private static final String DB_KEY = "DB_KEY_PLACEHOLDER";
	/**
	 * Receivers per queued packet: 250 receivers become packets of 100, 100 and 50.
	 */
	private static final int PACKET_SIZE = 100;
	/**
	 * Static, so the sequence keeps counting across every instance of this activity; getMessageId
	 * uses only its last decimal digit.
	 */
	private static int msgseq = 0;

	/**
	 * Formats list and reply times; stored times are in seconds, so they are multiplied by 1000L
	 * before formatting.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Null for a new conversation until saveMessage sets it to the first message's id; onResume
	 * and loadMessages skip their queries while it is empty.
	 */
	private String chatid;
	/**
	 * Raw JSON text of receiver ids, stored unchanged in the chat row's reciver column when the
	 * conversation is created.
	 */
	private String receiversData;
	private ArrayList<Integer> receivers = new ArrayList<Integer>();
	/**
	 * Receiver names, computed once in onCreate and saved as the chat subject and as each
	 * message's title.
	 */
	private String subject;
	private ArrayList<BroadcastMessage> messageList = new ArrayList<BroadcastMessage>();
	private ArrayAdapter<BroadcastMessage> adapter;
	private ListView listView;
	private EditText inputEdit;
	private ICommunicationService iCommunicationService;

	/**
	 * 会话中的一条消息
	 */
	private static class BroadcastMessage {
		/**
		 * One row of the loadMessages query: id, text, send time in seconds, send flag (0 shows no
		 * status) and reply count summed from im_broadcast_member.
		 */
		long broadcastId;
		String content;
		int sendtime;
		int sendflag;
		int replyCount;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_broadcast_chat);
		initHeader();
		setTopTitle(R.string.yhwy_title);
		hiddenFunctionButton();

		chatid = getIntent().getStringExtra("chatid");
		receiversData = getIntent().getStringExtra("data");
		// Missing or unparsable data leaves receivers empty, which blocks sending in onClick; a
		// parse error partway through keeps the ids read before it.
		if (!TextUtils.isEmpty(receiversData)) {
			try {
				JSONArray array = new JSONArray(receiversData);
				for (int i = 0; i < array.length(); i++) {
					receivers.add(array.getInt(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Must run after receivers is filled, because the names come from that list.
		subject = receiverNames();
		((TextView) findViewById(R.id.broadcast_receiver_tv)).setText(subject);

		listView = (ListView) findViewById(R.id.broadcast_chat_lv);
		adapter = new ArrayAdapter<BroadcastMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messageList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				BroadcastMessage message = getItem(position);
				// Any non-zero sendflag adds the sending label, and new messages are stored with
				// 1. The time uses 1000L because an int product would overflow for any value above
				// about 2.1 million seconds.
				String status = message.sendflag == 0 ? "" : "  " + getResources().getString(R.string.sending);
				((TextView) view.findViewById(android.R.id.text1)).setText(message.content);
				((TextView) view.findViewById(android.R.id.text2)).setText(sdf.format(new Date(message.sendtime * 1000L)) + status
						+ "  " + String.format(getResources().getString(R.string.yhwy_reply_count), message.replyCount));
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		inputEdit = (EditText) findViewById(R.id.broadcast_input_et);
		findViewById(R.id.broadcast_send_btn).setOnClickListener(this);
		// Binding is asynchronous; until onServiceConnected runs, iCommunicationService is null
		// and saveMessage skips the send request.
		bindService(new Intent(this, CommunicationService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the callback before unbinding, so the service stops calling into this
		// finished screen; this is skipped when the service never connected.
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterBroadcastMessage(sentCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(mServiceConnection);
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// Registered on every connect, including a reconnect after onServiceDisconnected
				// cleared the interface.
				iCommunicationService.registerBroadcastMessage(sentCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}
	};

	/** 全部包发出后（onBroadcastMessageSent）刷新发送状态 */
	private final IBroadcastMessageCallback.Stub sentCallback = new IBroadcastMessageCallback.Stub() {
		@Override
		public void onMessageSent(int result, long srcMessageid) {
			// The callback may arrive off the UI thread, and loadMessages touches the adapter and
			// list view, so the reload is posted.
			runOnUiThread(new Runnable() {
				public void run() {
					loadMessages();
				}
			});
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the unread count only for an existing conversation, because a new one has no
		// chatid yet.
		if (!TextUtils.isEmpty(chatid)) {
			BroadcastDAO.getInstance().resetUnReadCount(chatid);
		}
		loadMessages();
	}

	private SQLiteDatabase db(boolean write) {
		DatabaseHelper helper = DatabaseHelper.getInstance(this);
		return write ? helper.getWritableDatabase(DB_KEY) : helper.getReadableDatabase(DB_KEY);
	}

	/**
	 * 接收人的名字，多于 3 人时为“张三、李四、王五等 n 人”
	 */
	private String receiverNames() {
		StringBuilder sb = new StringBuilder();
		OrganizationDAO orgDao = OrganizationDAO.getInstance();
		// Names are looked up one by one through OrganizationDAO; with no receivers the title is
		// empty.
		for (int i = 0; i < receivers.size() && i < 3; i++) {
			if (i > 0) {
				sb.append("、");
			}
			sb.append(orgDao.getEmployeeName(receivers.get(i)));
		}
		if (receivers.size() > 3) {
			sb.append(String.format(getResources().getString(R.string.yhwy_receiver_more), receivers.size()));
		}
		return sb.toString();
	}

	private void loadMessages() {
		// The list is rebuilt from scratch on each call, so it mirrors the database rows for this
		// chat and user at that moment.
		messageList.clear();
		if (!TextUtils.isEmpty(chatid)) {
			// The correlated subquery sums recive_count over the message's member rows, and ifnull
			// turns a message with no member rows into 0 instead of null. Rows come oldest first,
			// and ties are broken by insert order.
			Cursor c = db(false).rawQuery("select t.broadcast_id, t.content, t.sendtime, t.sendflag,"
					+ " (select ifnull(sum(m.recive_count),0) from im_broadcast_member m where m.broadcast_id=t.broadcast_id)"
					+ " from im_broadcast_content t where t.chatid=? and t.self_id=? order by t.sendtime, t._id",
					new String[] { chatid, String.valueOf(userid) });
			while (c.moveToNext()) {
				BroadcastMessage message = new BroadcastMessage();
				message.broadcastId = c.getLong(0);
				message.content = c.getString(1);
				message.sendtime = c.getInt(2);
				message.sendflag = c.getInt(3);
				message.replyCount = c.getInt(4);
				messageList.add(message);
			}
			c.close();
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message, which is last because of the sendtime order.
		listView.setSelection(messageList.size() - 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.broadcast_send_btn) {
			String content = inputEdit.getText().toString().trim();
			// Whitespace-only input, or a screen opened without receivers, does nothing.
			if (TextUtils.isEmpty(content) || receivers.isEmpty()) {
				return;
			}
			saveMessage(content);
			inputEdit.setText("");
			// Reloads at once, so the new message appears with its sending label before the
			// service reports completion.
			loadMessages();
		}
	}

	/**
	 * 新消息存入会话（第一条消息时建会话，以消息 id 为会话 id），登记接收人并排入发送队列
	 */
	private void saveMessage(String content) {
		// Estimates the current server time in milliseconds: the server time (treated as seconds
		// here) plus the time passed since app.getElapsedRealtime(). elapsedRealtime is unaffected
		// by changes to the device clock. sendtime then drops back to whole seconds.
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		int sendtime = (int) (_chattime / 1000);
		// The first message's id also serves as the id of its first packet and, for a new
		// conversation, as chatid.
		long broadcastId = getMessageId(sendtime);
		SQLiteDatabase db = db(true);
		// The chat, receiver, message and packet rows are written together; if endTransaction runs
		// without setTransactionSuccessful, none of them are kept.
		db.beginTransaction();
		try {
			ContentValues chat = new ContentValues();
			chat.put("content", content);
			chat.put("contenttype", 0);
			chat.put("sendtime", sendtime);
			if (TextUtils.isEmpty(chatid)) {
				chatid = String.valueOf(broadcastId);
				chat.put("self_id", userid);
				chat.put("subject", subject);
				chat.put("chatid", chatid);
				chat.put("reciver", receiversData);
				db.insert("im_broadcast_chat", null, chat);
				for (Integer receiver : receivers) {
					ContentValues v = new ContentValues();
					v.put("chatid", chatid);
					v.put("user_id", receiver);
					db.insert("im_broadcast_reciver", null, v);
				}
			} else {
				// For an existing conversation only content, contenttype and sendtime are updated,
				// which keeps the chat row showing the latest message.
				db.update("im_broadcast_chat", chat, "chatid=? and self_id=?", new String[] { chatid, String.valueOf(userid) });
			}

			ContentValues message = new ContentValues();
			message.put("self_id", userid);
			message.put("sendtime", sendtime);
			message.put("sendflag", 1);
			message.put("attachment", "");
			message.put("broadcast_id", broadcastId);
			message.put("chatid", chatid);
			message.put("content", content);
			message.put("contenttype", 0);
			message.put("title", subject);
			message.put("reciver_count", receivers.size());
			db.insert("im_broadcast_content", null, message);

			// 每包一个 Out0069：{"msgid": 包的消息 id, "arr": [接收人]}
			for (int start = 0; start < receivers.size(); start += PACKET_SIZE) {
				// Packets after the first take fresh ids. With 250 receivers the queue gets three
				// rows: msgid broadcastId, then two new ids, all sharing broadcast_id.
				long packetId = start == 0 ? broadcastId : getMessageId(sendtime);
				JSONArray arr = new JSONArray();
				// The inner bound stops at the end of the list, so the last packet can be short.
				for (int i = start; i < receivers.size() && i < start + PACKET_SIZE; i++) {
					arr.put(receivers.get(i).intValue());
				}
				JSONObject packet = new JSONObject();
				packet.put("msgid", packetId);
				packet.put("arr", arr);
				ContentValues queue = new ContentValues();
				queue.put("broadcast_id", broadcastId);
				queue.put("msgid", packetId);
				queue.put("self_id", userid);
				queue.put("content", packet.toString());
				db.insert("im_broadcast_send_queue", null, queue);
			}
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// Tells observers of BroadcastChat.CONTENT_URI to reload once the writes are finished.
		getContentResolver().notifyChange(BroadcastChat.CONTENT_URI, null);
		try {
			if (iCommunicationService != null) {
				// Only starts the send: the queued packets carry the receivers, and completion
				// comes back through sentCallback.
				iCommunicationService.sendBroadcastMessage(userid, sendtime, 0, 1, broadcastId, content);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消息 id：高 32 位为终端类型（1）和 userid，低 32 位为时间与序号（同 IMChatController）
	 */
	private long getMessageId(int chattime) {
		// With userid 5 the high word is 0x40000005: bit 30 is set, and userid keeps only its low
		// 30 bits. With chattime 1375100012 and sequence 3, the low word is 12 * 10 + 3 = 123.
		int tmp = 1 << 30;
		int tuserid = userid & 0x3FFFFFFF;
		// Pre-increment and then modulo gives 1, 2, ... 9, 0 and repeats.
		int seq = (++msgseq) % 10;
		long messageid = tuserid | tmp;
		int uTime = (chattime - 1375100000) * 10 + seq;
		// Masking with 0xFFFFFFFFL stops a negative uTime from sign-extending into the high word
		// when it is widened to long.
		return (messageid << 32) | (uTime & 0xFFFFFFFFL);
	}

	/**
	 * 一条消息收到的回复（回复存在回复人的单聊里，源消息 id 为该消息）
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes messageList directly, because no header rows are added to the list view
		// here.
		BroadcastMessage message = messageList.get(position);
		StringBuilder sb = new StringBuilder();
		// Replies are the current user's incoming chat rows (fromToFlag 1) whose yhwy_src_msg_id
		// equals this message's broadcastId, oldest first.
		Cursor c = db(false).rawQuery("select userid, content, chattime from im_chat_content where yhwy_src_msg_id=? and ownerid=?"
				+ " and fromToFlag=1 order by chattime, _id", new String[] { String.valueOf(message.broadcastId), String.valueOf(userid) });
		OrganizationDAO orgDao = OrganizationDAO.getInstance();
		while (c.moveToNext()) {
			sb.append(orgDao.getEmployeeName(c.getInt(0))).append("  ").append(sdf.format(new Date(c.getInt(2) * 1000L)))
					.append("\n").append(c.getString(1)).append("\n\n");
		}
		c.close();
		// trim drops the blank lines after the last reply; when there are no replies, the no-reply
		// string is shown instead.
		new AlertDialog.Builder(this).setTitle(message.content)
				.setMessage(sb.length() == 0 ? getResources().getString(R.string.yhwy_no_reply) : sb.toString().trim())
				.setPositiveButton(R.string.ok, null).show();
	}
}
