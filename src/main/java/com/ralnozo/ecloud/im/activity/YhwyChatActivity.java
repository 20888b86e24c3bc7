/*
 * Shows one yhwy conversation and lets the user reply to its initiator. onCreate resolves the
 * chat, title and reply target from the intent, falling back to the stored chat. It then loads the
 * messages, marks them read and starts two update paths. A content observer reloads the list
 * whenever chat data changes, and a service binding's callback reports send results. A reply is
 * saved locally as sending and shown at once, then handed to the service; onMessageSent later sets
 * it to sent or failed by matching the local id.
 */
package com.ralnozo.ecloud.im.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.data.Chat;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.IChatMessageCallback;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.ui.YhwyChatScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 一呼万应会话（chattype 7，chatid 为原消息 id）。intent 带 "chatid"、"subject"，通知栏进入时
 * 另带发起人 "yhwyReceiveId"。显示会话中的消息；收到别人的一呼万应时可回复发起人
 * （Out0061，源消息 id 为 chatid）。
 */
public class YhwyChatActivity extends BaseActivity implements YhwyChatScreen, View.OnClickListener {

	public static final String TAG = "YhwyChatActivity";
	/**
	 * Conversation type used both when saving replies and when sending them.
	 */
	private static final int CHAT_TYPE = 7;
	private static final int MSG_TYPE_YHWY = 2;
	/**
	 * Size passed to the single content query; no further batches are loaded.
	 */
	private static final int PAGE_SIZE = 100;
	/**
	 * Static, so the counter is shared by every instance of this screen and carries over between
	 * openings.
	 */
	private static int msgseq = 0;

	private final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
	private String chatid;
	// 回复的对象：一呼万应的发起人
	private int receiverId;
	private ChatDAO chatDAO;
	private ArrayList<ChatContentModel> contentList = new ArrayList<ChatContentModel>();
	private ArrayAdapter<ChatContentModel> adapter;
	private ListView listView;
	private EditText inputEdit;
	private ICommunicationService iCommunicationService;
	private ChatChangeObserver chatChangeObserver;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_yhwy_chat);
		initHeader();
		hiddenFunctionButton();
		chatDAO = ChatDAO.getInstance();

		Intent intent = getIntent();
		chatid = intent.getStringExtra("chatid");
		String subject = intent.getStringExtra("subject");
		// 0 means the intent named no recipient; the chat's creator is used instead when the chat
		// is stored.
		receiverId = intent.getIntExtra("yhwyReceiveId", 0);
		ChatModel chat = chatDAO.getChatModel(chatid, userid);
		if (receiverId == 0 && chat != null) {
			receiverId = chat.getCreatorid();
		}
		if (TextUtils.isEmpty(subject) && chat != null) {
			subject = chat.getSubject();
		}
		setTopTitle(TextUtils.isEmpty(subject) ? getResources().getString(R.string.yhwy_title) : subject);

		listView = (ListView) findViewById(R.id.yhwy_lv);
		adapter = new ArrayAdapter<ChatContentModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, contentList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ChatContentModel model = getItem(position);
				String name = model.getUsername();
				if (TextUtils.isEmpty(name)) {
					name = OrganizationDAO.getInstance().getEmployeeName(model.getUserid());
				}
				String status = "";
				// fromToFlag 2 marks messages sent from this device, as sendReply sets it.
				// sendflag 1 shows sending, values above 1 show failed, and 0 shows no status.
				if (model.getFromToFlag() == 2 && model.getSendflag() == 1) {
					status = "  " + getResources().getString(R.string.sending);
				} else if (model.getFromToFlag() == 2 && model.getSendflag() > 1) {
					status = "  " + getResources().getString(R.string.send_fail);
				}
				((TextView) view.findViewById(android.R.id.text1)).setText((name == null ? "" : name) + "  "
						+ sdf.format(new Date(model.getChattime() * 1000L)) + status);
				((TextView) view.findViewById(android.R.id.text2)).setText(contentText(model));
				return view;
			}
		};
		listView.setAdapter(adapter);

		inputEdit = (EditText) findViewById(R.id.yhwy_input_et);
		findViewById(R.id.yhwy_send_btn).setOnClickListener(this);
		// 自己发起的一呼万应没有可回复的人
		if (receiverId == 0 || receiverId == userid) {
			findViewById(R.id.yhwy_input_layout).setVisibility(View.GONE);
		}

		loadContent();
		// Opening the screen marks this conversation's messages as read for the user.
		chatDAO.updateMessageRead(chatid, userid);

		chatChangeObserver = new ChatChangeObserver(new Handler());
		// Watches the URI and its descendants. The Handler is created on the main thread, so
		// onChange and the reload run there.
		getContentResolver().registerContentObserver(Chat.CONTENT_URI, true, chatChangeObserver);
		bindService(new Intent(this, CommunicationService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(chatChangeObserver);
		if (iCommunicationService != null) {
			try {
				iCommunicationService.unregisterChatMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(mServiceConnection);
	}

	private void loadContent() {
		ArrayList<ChatContentModel> list = new ArrayList<ChatContentModel>();
		chatDAO.loadChatContent(chatid, userid, 0, PAGE_SIZE, list);
		contentList.clear();
		contentList.addAll(list);
		adapter.notifyDataSetChanged();
		// Scrolls to the last row so the newest message is visible.
		listView.setSelection(contentList.size() - 1);
	}

	private String contentText(ChatContentModel model) {
		// Types 1 to 4 show a bracketed label, with the file label adding the attachment name; any
		// other type shows the text content.
		switch (model.getContenttype()) {
		case 1:
			return "[图片]";
		case 2:
			return "[语音]";
		case 3:
			return "[视频]";
		case 4:
			return "[文件]" + model.getAttachmentName();
		default:
			return model.getContent();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yhwy_send_btn) {
			String message = inputEdit.getText().toString().trim();
			// Blank or whitespace-only input is ignored, and the field keeps its text.
			if (TextUtils.isEmpty(message)) {
				return;
			}
			sendReply(message);
			inputEdit.setText("");
		}
	}

	/**
	 * 回复存入本会话（发送中），再经服务发给发起人；发送结果由 onMessageSent 更新
	 */
	private void sendReply(String message) {
		// Derives the time from the server clock: server seconds converted to milliseconds, plus
		// the milliseconds elapsed since the stored elapsed-realtime mark. Example: server time
		// 1,700,000,000 s with 2,500 ms elapsed gives 1,700,000,002,500 ms, stored as
		// 1,700,000,002 s.
		long _chattime = app.getServerCurrentTime() * 1000L + (SystemClock.elapsedRealtime() - app.getElapsedRealtime());
		int chattime = (int) (_chattime / 1000);
		ChatContentModel model = new ChatContentModel();
		model.setChatid(chatid);
		model.setSelfid(userid);
		model.setUserid(userid);
		model.setUsername(app.getLoginInfo().getUsername());
		model.setContenttype(0);
		model.setContent(message);
		model.setChattime(chattime);
		model.setReadflag(1);
		// Starts as sending (1), so the row shows that status until onMessageSent updates it.
		model.setSendflag(1);
		model.setFromToFlag(2);
		model.setMsgType(MSG_TYPE_YHWY);
		model.setReceipt(0);
		model.setMsgid(getMessageId(chattime));
		// chatid is used as the source message id; Long.valueOf throws NumberFormatException if it
		// is not numeric.
		model.setSrcMsgid(Long.valueOf(chatid));
		// Saved before sending, so the local id read back through getId is the one the service
		// reports in onMessageSent.
		chatDAO.saveChatContent(CHAT_TYPE, model, false);
		contentList.add(model);
		notifyChangeData();
		// Without a bound service, the reply is marked failed (status 2) in storage and on screen
		// right away.
		if (iCommunicationService == null) {
			chatDAO.updateSendStatus(String.valueOf(model.getId()), 2);
			onMessageSent(2, model.getId());
			return;
		}
		try {
			// Sends to the single initiator in receiverId, with the same local id, message id and
			// time as the stored row.
			iCommunicationService.sendMessageWithReceipt(model.getId(), chatid, model.getMsgid(), 0, message, chattime,
					CHAT_TYPE, MSG_TYPE_YHWY, 0, receiverId, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
			// A remote failure takes the same failed path as a missing service.
			chatDAO.updateSendStatus(String.valueOf(model.getId()), 2);
			onMessageSent(2, model.getId());
		}
	}

	/**
	 * 消息 id：高 32 位为终端类型（1）和 userid，低 32 位为时间与序号（同 IMChatController）
	 */
	private long getMessageId(int chattime) {
		// Example: userid 5 gives the high word 0x40000005 (bit 30 set, userid masked to 30 bits).
		// With chattime 1375100012 and seq 3, the low word is 12 × 10 + 3 = 123.
		int tmp = 1 << 30;
		int tuserid = userid & 0x3FFFFFFF;
		// Cycles through 1 to 9 and then 0, so up to ten ids made in the same second differ in the
		// last decimal digit of the low word.
		int seq = (++msgseq) % 10;
		long messageid = tuserid | tmp;
		int uTime = (chattime - 1375100000) * 10 + seq;
		// The low word is masked to 32 bits so that a negative uTime cannot fill the high word
		// with sign bits.
		return (messageid << 32) | (uTime & 0xFFFFFFFFL);
	}

	@Override
	public void notifyChangeData() {
		adapter.notifyDataSetChanged();
		listView.setSelection(contentList.size() - 1);
	}

	@Override
	public void onMessageSent(int status, int position) {
		// position 为消息的本地 id；0 为发送成功，其他为失败
		for (ChatContentModel model : contentList) {
			if (model.getId() == position) {
				// Any nonzero status is stored as 2, matching the failed label in getView; only
				// the first row with a matching id is updated.
				model.setSendflag(status == 0 ? 0 : 2);
				notifyChangeData();
				break;
			}
		}
	}

	@Override
	public int getFirstChatTime() {
		// 0 when nothing is loaded.
		return contentList.isEmpty() ? 0 : contentList.get(0).getChattime();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerChatMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private IChatMessageCallback.Stub mCallback = new IChatMessageCallback.Stub() {

		@Override
		public void onMessageSent(final int result, final int localmsgid, int type) throws RemoteException {
			// Callbacks arrive on a binder thread, so the list update is posted to the UI thread;
			// the type argument is not used.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					YhwyChatActivity.this.onMessageSent(result, localmsgid);
				}
			});
		}

		@Override
		public void onNewMessageArrive() throws RemoteException {
		}

		@Override
		public void onMessageReceive(int id, String chatid) throws RemoteException {
		}

		@Override
		public void onSendFail() throws RemoteException {
		}

		@Override
		public void onGroupUpdate(String groupid, String groupname) throws RemoteException {
		}

		@Override
		public void onGroupQuit(int type) throws RemoteException {
		}

		@Override
		public void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException {
		}

		@Override
		public void onUserStatusChange(Map users) throws RemoteException {
		}
	};

	/**
	 * 会话表变化（收到新的一呼万应或回复）时重新加载
	 */
	private final class ChatChangeObserver extends ContentObserver {

		public ChatChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Reloads the whole batch rather than appending, so every change rebuilds contentList
			// from storage.
			loadContent();
		}
	}
}
