/*
 * Shows the recent group chats that belong to one service account and opens ChatActivity for a
 * tapped one. onCreate parses the pid extra to look up the title, so pid must be a numeric string.
 * onResume loads all recent chats from ChatDAO and keeps those with group type 4 whose chat id
 * characters 1 to 10 equal pid. It refills listData in place for ChatRecordAdapter.
 */
package com.ralnozo.ecloud.ec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.activity.adapter.ChatRecordAdapter;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.PlatFormDao;

import java.util.ArrayList;

/**
 * 一个服务号建的群（会话 group_type 4，群 id 的第 1~10 位是服务号 pid）。Intent 参数 "pid"（字符串）；
 * 点一个群进入群聊。
 */
public class PlatformGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = "PlatformGroupActivity";

	private String pid;
	private ArrayList<ChatModel> listData = new ArrayList<ChatModel>();
	private ChatRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.platform_group);
		initHeader();
		hiddenFunctionButton();
		pid = getIntent().getStringExtra("pid");
		// Integer.parseInt throws NumberFormatException if "pid" is missing or not numeric.
		setTopTitle(PlatFormDao.getInstance().getTitleByID(Integer.parseInt(pid)));
		ListView listView = (ListView) findViewById(R.id.platform_group_listview);
		listView.setOnItemClickListener(this);
		adapter = new ChatRecordAdapter(this, listData);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded into a separate list first, so listData is cleared only after the load returns.
		ArrayList<ChatModel> chats = new ArrayList<ChatModel>();
		ChatDAO.getInstance().loadRecentChat(chats, userid);
		listData.clear();
		for (ChatModel chat : chats) {
			// substring(1, 11) takes indices 1 to 10, so "G1234567890x" yields "1234567890";
			// thanks to &&, the length of at least 11 it needs is only required of type-4 chats.
			if (chat.getGrouptype() == 4 && chat.getChatid().substring(1, 11).equals(pid)) {
				listData.add(chat);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatModel chat = listData.get(position);
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("subject", chat.getSubject());
		intent.putExtra("chatid", chat.getChatid());
		intent.putExtra("chattype", chat.getChattype());
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
