/*
 * Shows who has and has not read one message. The activity creates ChatReaderController with
 * itself as the ChatReaderScreen, and the controller pushes counts, member lists and the message
 * text back through setReadCount, notifyDataChanged and setMessageText. Read and unread lists are
 * kept apart, and showMembers copies one of them into the single list the adapter is bound to.
 */
package com.ralnozo.ecloud.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.controller.ChatReaderController;
import com.ralnozo.ecloud.im.activity.adapter.ChatReplyAdapter;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.ui.ChatReaderScreen;

import java.util.ArrayList;

/**
 * 一条回执（阅后）消息的已读、未读成员。intent 带 "chatid"、"_id"（本地消息 id）和
 * "msgid"（消息 id 的十进制文字）；收到已读通知时 ChatReaderController 刷新人数和名单。
 */
public class ChatReaderActivity extends BaseActivity implements ChatReaderScreen, View.OnClickListener {

	public static final String TAG = "ChatReaderActivity";
	private ChatReaderController controller;
	private TextView messageText;
	private Button readButton;
	private Button unreadButton;
	/**
	 * Replaced wholesale by notifyDataChanged; the adapter is given only showList, never these
	 * lists.
	 */
	private ArrayList<ChatMemberModel> readList = new ArrayList<ChatMemberModel>();
	private ArrayList<ChatMemberModel> unreadList = new ArrayList<ChatMemberModel>();
	// 列表显示的名单：showRead 为 true 时是已读，否则未读
	private ArrayList<ChatMemberModel> showList = new ArrayList<ChatMemberModel>();
	/**
	 * Starts false, so the unread members are listed first once data arrives.
	 */
	private boolean showRead = false;
	private ChatReplyAdapter adapter;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_reader);
		initHeader();
		setTopTitle(R.string.chat_reader_title);
		hiddenFunctionButton();

		messageText = (TextView) findViewById(R.id.reader_message_tv);
		readButton = (Button) findViewById(R.id.read_btn);
		unreadButton = (Button) findViewById(R.id.unread_btn);
		readButton.setOnClickListener(this);
		unreadButton.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.reader_member_lv);
		// Bound to showList once; switching tabs refills that same list instead of changing the
		// adapter's data.
		adapter = new ChatReplyAdapter(this, 0, showList);
		listView.setAdapter(adapter);
		// Labels the buttons with zero counts until the controller reports real ones.
		setReadCount(0, 0);

		String chatid = getIntent().getStringExtra("chatid");
		int _id = getIntent().getIntExtra("_id", 0);
		String msgid = getIntent().getStringExtra("msgid");
		controller = new ChatReaderController(this, this);
		// Called last, so the views that the controller's callbacks update are already set up.
		controller.initialize(userid, chatid, msgid, _id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the controller and then the adapter; both are set unconditionally in
		// onCreate, so neither is null here.
		controller.destroy();
		adapter.onDestory();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.read_btn) {
			showRead = true;
		} else if (v.getId() == R.id.unread_btn) {
			showRead = false;
		}
		// A click from any other view keeps the current tab and just redraws it.
		showMembers();
	}

	private void showMembers() {
		readButton.setSelected(showRead);
		unreadButton.setSelected(!showRead);
		showList.clear();
		// Copies the chosen list into the adapter's list; with 3 read and 5 unread members, the
		// read tab shows 3 rows.
		showList.addAll(showRead ? readList : unreadList);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setReadCount(int readerCount, int unReaderCount) {
		readButton.setText(getResources().getString(R.string.has_read) + "(" + readerCount + ")");
		unreadButton.setText(getResources().getString(R.string.no_read) + "(" + unReaderCount + ")");
	}

	@Override
	public void notifyDataChanged(ArrayList<ChatMemberModel> hasRead, ArrayList<ChatMemberModel> noRead) {
		// Only replaces the lists; the button counts arrive separately through setReadCount.
		readList = hasRead;
		unreadList = noRead;
		showMembers();
	}

	@Override
	public void setMessageText(ChatContentModel msg) {
		// Types 1 to 4 show a bracketed label (a file also shows its attachment name); any other
		// type shows the text content.
		switch (msg.getContenttype()) {
		case 1:
			messageText.setText("[图片]");
			break;
		case 2:
			messageText.setText("[语音]");
			break;
		case 3:
			messageText.setText("[视频]");
			break;
		case 4:
			messageText.setText("[文件]" + msg.getAttachmentName());
			break;
		default:
			messageText.setText(msg.getContent());
			break;
		}
	}

	@Override
	public Object getUiScreen() {
		return this;
	}
}
