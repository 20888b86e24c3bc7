/*
 * Shows one service account's conversation and sends text messages to it. Messages are stored in
 * PlatFormDao: onClick saves the outgoing row first, then hands an XML message to the bound
 * service with the row id as the transaction id. The service's onPlatformMessageRsp callback marks
 * that row sent, and a failed hand-over marks it failed at once. The list is a cursor from
 * queryPlatformChat, reloaded by loadData on create, on a new intent, and whenever chatObserver
 * sees a change under PlatformChat.CONTENT_URI. onDestroy unregisters the callback, unbinds and
 * closes the cursor.
 */
package com.ralnozo.ecloud.ec.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.ec.brower.BrowserActivity;
import com.ralnozo.ecloud.ec.data.PlatformChat;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IPlatformMessageCallback;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.PlatFormDao;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 与一个服务号的会话：列出本地存的消息（PlatFormDao），发送文字（服务的 sendPlatformMsg，Out0097）。
 * Intent 参数 pid、subject、desc、imagePath，与 ServiceCodeInfo 的相同；标题栏按钮打开 ServiceCodeInfo。
 * 服务存下推送的消息或清空记录后通知 PlatformChat.CONTENT_URI，列表随之刷新。
 */
public class PlatformChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = "PlatformChatActivity";

	// platformchat.status
	private static final int STATUS_SENDING = 1;
	private static final int STATUS_SENT = 2;
	private static final int STATUS_FAILED = 3;

	/**
	 * 0 when the intent carries no "pid" extra.
	 */
	private int pid;
	private String subject, desc, imagePath;
	private PlatFormDao platformDAO;
	private ListView chatListView;
	private EditText inputText;
	private ChatAdapter adapter;
	private ICommunicationService iCommunicationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.platform_chat);
		platformDAO = PlatFormDao.getInstance();
		initHeader();
		setTitleRightButtonSrc(R.drawable.title_btn_contact);
		chatListView = (ListView) findViewById(R.id.platform_chat_listview);
		chatListView.setOnItemClickListener(this);
		adapter = new ChatAdapter(this);
		chatListView.setAdapter(adapter);
		inputText = (EditText) findViewById(R.id.platform_chat_input);
		findViewById(R.id.platform_chat_send_button).setOnClickListener(this);
		readIntent();
		loadData();
		// notifyForDescendants is true, so changes reported on child URIs also reload the list.
		getContentResolver().registerContentObserver(PlatformChat.CONTENT_URI, true, chatObserver);
		bindService(new Intent(this, CommunicationService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * 通知栏以 SINGLE_TOP 打开时可能换了服务号
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// readIntent reads through getIntent, so the new intent must be stored first or the old
		// service account would be reloaded.
		setIntent(intent);
		readIntent();
		loadData();
	}

	private void readIntent() {
		Intent intent = getIntent();
		pid = intent.getIntExtra("pid", 0);
		subject = intent.getStringExtra("subject");
		desc = intent.getStringExtra("desc");
		imagePath = intent.getStringExtra("imagePath");
		setTopTitle(subject);
	}

	private void loadData() {
		// changeCursor closes the previous cursor, so reloads do not leak cursors.
		adapter.changeCursor(platformDAO.queryPlatformChat(userid, pid));
		// Selects the last row so the list opens at its end.
		chatListView.setSelection(adapter.getCount() - 1);
		// 服务号 1387201386 在会话列表里有自己的会话（chatid 即 pid），看过即已读
		ChatDAO.getInstance().updateMessageRead(String.valueOf(pid), userid);
	}

	@Override
	public void onClick(View v) {
		// Whitespace-only input is ignored, and the trimmed text is what gets stored and sent.
		String text = inputText.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		inputText.setText("");
		// Seconds since the epoch; the same value goes into the stored row and into CreateTime.
		int chattime = (int) (System.currentTimeMillis() / 1000);
		// The row is saved before sending because its id serves as the transaction id.
		long id = platformDAO.saveSendChat(userid, pid, text, chattime);
		// 交易号用本地消息 id，服务器应答（onPlatformMessageRsp）时据此标为已发送
		boolean sent = false;
		if (iCommunicationService != null) {
			try {
				// The id is narrowed to int for the transaction id; onPlatformMessageRsp hands
				// that int back to updateChatStatus.
				iCommunicationService.sendPlatformMsg(buildXml(text, chattime), (int) id);
				sent = true;
			} catch (Exception e) {
				// 未连上服务器时服务发不出去
				e.printStackTrace();
			}
		}
		// sent stays false both when no service is bound and when the call threw.
		if (!sent) {
			platformDAO.updateChatStatus(id, STATUS_FAILED);
		}
	}

	/**
	 * 上行文本消息（upMessage）
	 */
	private String buildXml(String text, int chattime) {
		// Each "]]>" in the text becomes "]]]]><![CDATA[>", which ends the CDATA section after
		// "]]" and opens a new one holding ">", so "a]]>b" parses back to "a]]>b".
		return "<xml><ToUserName><![CDATA[" + pid + "]]></ToUserName>"
				+ "<FromUserName><![CDATA[" + usercode + "]]></FromUserName>"
				+ "<CreateTime>" + chattime + "</CreateTime>"
				+ "<MsgType><![CDATA[text]]></MsgType>"
				+ "<Content><![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]></Content></xml>";
	}

	/**
	 * 图文消息打开文章链接，音乐消息打开音乐地址
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = (Cursor) adapter.getItem(position);
		int msgtype = c.getInt(c.getColumnIndex("msgtype"));
		// Rows with msgtype 3 take their link from attachurl; every other type uses attachlink.
		String link = c.getString(c.getColumnIndex(msgtype == 3 ? "attachurl" : "attachlink"));
		if (!TextUtils.isEmpty(link)) {
			// The message content is passed as the browser title.
			BrowserActivity.launch(this, link, TAG, c.getString(c.getColumnIndex("content")));
		}
	}

	@Override
	protected void call() {
		// Forwards the extras this screen was opened with, so ServiceCodeInfo sees the same
		// account.
		Intent intent = new Intent(this, ServiceCodeInfo.class);
		intent.putExtra("pid", pid);
		intent.putExtra("subject", subject);
		intent.putExtra("desc", desc);
		intent.putExtra("imagePath", imagePath);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(chatObserver);
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterPlatformMessage(platformCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(mServiceConnection);
		// Closes the last cursor.
		adapter.changeCursor(null);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * The handler is created on the main thread, so onChange runs there and loadData can touch
	 * views.
	 */
	private ContentObserver chatObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			loadData();
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerPlatformMessage(platformCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private IPlatformMessageCallback.Stub platformCallback = new IPlatformMessageCallback.Stub() {
		@Override
		public void onPlatformMessageNotice(String fromuser, long id) {
			// 服务已存库并通知 PlatformChat.CONTENT_URI，chatObserver 刷新列表
		}

		@Override
		public void onPlatformMessageRsp(int transactionid) {
			// Runs on a binder thread and only writes the status to the database; the list is not
			// touched here.
			platformDAO.updateChatStatus(transactionid, STATUS_SENT);
		}
	};

	/**
	 * 行：时间；收到的消息在左（图文消息附第一篇文章的摘要），发出的在右并带发送状态
	 */
	private static class ChatAdapter extends CursorAdapter {
		private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		ChatAdapter(Context context) {
			// No cursor and flag 0, so no auto-requery; every reload comes from loadData.
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.platform_chat_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			TextView timeView = (TextView) view.findViewById(R.id.platform_chat_time);
			TextView receiveView = (TextView) view.findViewById(R.id.platform_chat_receive);
			TextView sendView = (TextView) view.findViewById(R.id.platform_chat_send);
			TextView statusView = (TextView) view.findViewById(R.id.platform_chat_status);
			String content = c.getString(c.getColumnIndex("content"));
			// chattime is stored in seconds; the long literal avoids int overflow, since
			// 1,400,000,000 × 1000 does not fit in an int.
			timeView.setText(sdf.format(new Date(c.getInt(c.getColumnIndex("chattime")) * 1000L)));
			// fromtoflag 1 marks a received message.
			if (c.getInt(c.getColumnIndex("fromtoflag")) == 1) {
				String attachdesc = c.getString(c.getColumnIndex("attachdesc"));
				receiveView.setText(TextUtils.isEmpty(attachdesc) ? content : content + "\n" + attachdesc);
				receiveView.setVisibility(View.VISIBLE);
				sendView.setVisibility(View.GONE);
				statusView.setVisibility(View.GONE);
			} else {
				sendView.setText(content);
				sendView.setVisibility(View.VISIBLE);
				receiveView.setVisibility(View.GONE);
				int status = c.getInt(c.getColumnIndex("status"));
				if (status == STATUS_SENDING) {
					statusView.setText(R.string.platform_chat_sending);
					statusView.setVisibility(View.VISIBLE);
				} else if (status == STATUS_FAILED) {
					statusView.setText(R.string.platform_chat_send_fail);
					statusView.setVisibility(View.VISIBLE);
				} else {
					statusView.setVisibility(View.GONE);
				}
			}
		}
	}
}
