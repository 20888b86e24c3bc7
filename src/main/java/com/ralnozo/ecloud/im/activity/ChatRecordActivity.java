/*
 * Has two modes, chosen by the chatid extra. Without it, the screen loads recent chats once from
 * ChatDAO, and each tap opens a new instance of this activity for that chat. With it,
 * IMChatContentRecordController loads pages of messages for the current query and calls
 * loadComplete, which appends them; search, the more button, deletion and clearing all go through
 * that controller. controller and contentAdapter stay null in list mode, and several handlers test
 * controller for null to tell the modes apart.
 */
package com.ralnozo.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.controller.IMChatContentRecordController;
import com.ralnozo.ecloud.im.activity.adapter.ChatRecordAdapter;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.ui.ChatContentScreen;
import com.ralnozo.ecloud.ui.ChatRecordScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 聊天记录。不带 "chatid" 时列出所有会话，点一个会话进入它的记录；带 "chatid"（和 "chattype"）时
 * 分页显示该会话的消息（旧的在前，每页 100 条），可按内容搜索、长按删除一条、标题栏按钮清空。
 */
public class ChatRecordActivity extends BaseActivity implements ChatRecordScreen, ChatContentScreen,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	public static final String TAG = "ChatRecordActivity";
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private String chatid;
	/**
	 * Null in chat-list mode; call, onItemClick and onDestroy test it to know which mode they are
	 * in.
	 */
	private IMChatContentRecordController controller;
	private ArrayList<ChatModel> chatList = new ArrayList<ChatModel>();
	private ArrayList<ChatContentModel> contentList = new ArrayList<ChatContentModel>();
	private ArrayAdapter<ChatContentModel> contentAdapter;
	private ListView listView;
	private EditText searchEdit;
	private Button moreButton;
	private TextView emptyText;
	/**
	 * Current search text, kept so the more button loads further pages of the same search.
	 */
	private String query = "";

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_record);
		initHeader();
		listView = (ListView) findViewById(R.id.record_lv);
		emptyText = (TextView) findViewById(R.id.record_empty_tv);
		searchEdit = (EditText) findViewById(R.id.search_et);
		moreButton = (Button) findViewById(R.id.record_more_btn);
		listView.setOnItemClickListener(this);

		chatid = getIntent().getStringExtra("chatid");
		if (TextUtils.isEmpty(chatid)) {
			// 会话列表
			setTopTitle(R.string.chat_record);
			hiddenFunctionButton();
			// funTextButton comes from the base class and may be null, so it is checked before
			// hiding.
			if (funTextButton != null) {
				funTextButton.setVisibility(View.GONE);
			}
			findViewById(R.id.search_layout).setVisibility(View.GONE);
			moreButton.setVisibility(View.GONE);
			// Loaded once here, synchronously on the UI thread.
			ChatDAO.getInstance().loadRecentChat(chatList, userid);
			listView.setAdapter(new ChatRecordAdapter(this, chatList));
			// The return below keeps list mode from creating the controller and the content
			// adapter.
			emptyText.setVisibility(chatList.isEmpty() ? View.VISIBLE : View.GONE);
			return;
		}

		String subject = getIntent().getStringExtra("subject");
		// The title falls back from the subject extra to the stored chat subject, then to the
		// generic record title.
		if (TextUtils.isEmpty(subject)) {
			subject = ChatDAO.getInstance().getChatSubject(chatid);
		}
		setTopTitle(TextUtils.isEmpty(subject) ? getResources().getString(R.string.chat_record) : subject);
		findViewById(R.id.search_btn).setOnClickListener(this);
		moreButton.setOnClickListener(this);
		// Hidden until loadComplete reports that more pages remain.
		moreButton.setVisibility(View.GONE);
		contentAdapter = new ArrayAdapter<ChatContentModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
				contentList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ChatContentModel model = getItem(position);
				// Senders without a stored name are looked up in the organization data; a null
				// result shows as empty before the time.
				String name = model.getUsername();
				if (TextUtils.isEmpty(name)) {
					name = OrganizationDAO.getInstance().getEmployeeName(model.getUserid());
				}
				((TextView) view.findViewById(android.R.id.text1)).setText(
						(name == null ? "" : name) + "  " + sdf.format(new Date(model.getChattime() * 1000L)));
				((TextView) view.findViewById(android.R.id.text2)).setText(contentText(model));
				return view;
			}
		};
		listView.setAdapter(contentAdapter);
		listView.setOnItemLongClickListener(this);

		controller = new IMChatContentRecordController(this, this, chatid);
		// initialize runs before the first load, which starts with the empty query.
		controller.initialize(userid, usercode);
		controller.loadChatContent(query, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			controller.destroy();
		}
	}

	/**
	 * Uses the same type mapping as the reader screen: 1 image, 2 voice, 3 video, 4 file plus its
	 * attachment name, and anything else the raw content.
	 */
	private String contentText(ChatContentModel model) {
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

	/**
	 * 标题栏按钮：清空该会话的记录
	 */
	@Override
	protected void call() {
		// In list mode there is nothing to clear, so the title button does nothing.
		if (controller == null) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.clear_chat_record_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes through the controller first, then empties the on-screen list
						// and shows the empty text without reloading.
						controller.deleteAllChatContent();
						contentList.clear();
						contentAdapter.notifyDataSetChanged();
						moreButton.setVisibility(View.GONE);
						emptyText.setVisibility(View.VISIBLE);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_btn) {
			// 新的搜索从第一页开始
			query = searchEdit.getText().toString().trim();
			// The old results are cleared before the reload, because loadComplete only appends.
			contentList.clear();
			contentAdapter.notifyDataSetChanged();
			controller.resetCurrentPage();
			controller.loadChatContent(query, 0);
		} else if (v.getId() == R.id.record_more_btn) {
			// There is no reset here, so the page position kept in the controller decides which
			// page is appended.
			controller.loadChatContent(query, 0);
		}
	}

	/**
	 * 在加载线程上回调，转到界面线程追加这一页
	 */
	@Override
	public void loadComplete(final int totalPage, final int currentPage, final ArrayList<ChatContentModel> result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Appending keeps pages in load order, and the adapter is notified only on the UI
				// thread.
				contentList.addAll(result);
				contentAdapter.notifyDataSetChanged();
				// With totalPage 3, the button stays after pages 1 and 2 and hides once
				// currentPage reaches 3.
				moreButton.setVisibility(currentPage < totalPage ? View.VISIBLE : View.GONE);
				emptyText.setVisibility(contentList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In a single chat's view the list holds messages, not chats, so taps are ignored.
		if (controller != null) {
			return;
		}
		// Opens a fresh instance in single-chat mode and passes the subject, so that instance does
		// not need a database lookup.
		ChatModel chat = chatList.get(position);
		Intent intent = new Intent(this, ChatRecordActivity.class);
		intent.putExtra("chatid", chat.getChatid());
		intent.putExtra("chattype", chat.getChattype());
		intent.putExtra("subject", chat.getSubject());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long clicks are registered only in single-chat mode, so position indexes contentList.
		final ChatContentModel model = contentList.get(position);
		new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.delete_chat_content_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removed from storage through the controller and from the list by object,
						// so the remaining rows keep their order.
						controller.deleteChatContent(model);
						contentList.remove(model);
						contentAdapter.notifyDataSetChanged();
						emptyText.setVisibility(contentList.isEmpty() ? View.VISIBLE : View.GONE);
					}
				}).setNegativeButton(R.string.cancel, null).show();
		// Returns true to consume the long press, so a normal click is not also handled.
		return true;
	}

	@Override
	public Object getUiScreen() {
		return this;
	}
}
