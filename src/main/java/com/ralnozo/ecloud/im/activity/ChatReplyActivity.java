/*
 * Builds the pick list for an @-mention in a group chat. It loads the chat's members from the
 * fixed-group store or the ordinary member store, depending on chattype. It puts a synthetic "all
 * members" entry first and drops the current user. The tapped entry's username is returned as the
 * result. memberList backs the adapter, so its positions match the position passed to onItemClick.
 */
package com.ralnozo.ecloud.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.adapter.ChatReplyAdapter;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.store.ChatDAO;

import java.util.ArrayList;

/**
 * 群聊里输入“@”后选择要@的人：列出群成员（不含自己），第一项为“全体成员”；
 * 选中后以 "username" 返回 RESULT_OK
 */
public class ChatReplyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = "ChatReplyActivity";
	private ArrayList<ChatMemberModel> memberList = new ArrayList<ChatMemberModel>();
	private ChatReplyAdapter adapter;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_reply);
		initHeader();
		setTopTitle(R.string.chat_reply_title);
		hiddenFunctionButton();

		// Defaults to 1 when the extra is missing, which takes the ordinary member path below.
		int chattype = getIntent().getIntExtra("chattype", 1);
		String chatid = getIntent().getStringExtra("chatid");

		ArrayList<ChatMemberModel> members;
		// 固定群组（chattype 2）的成员在固定群组表里
		if (chattype == 2) {
			members = new ArrayList<ChatMemberModel>();
			ChatDAO.getInstance().loadFGroupMember(chatid, members);
		} else {
			members = ChatDAO.getInstance().loadChatMember(chatid);
		}
		// Position 0 is this synthetic entry. It carries only chatid and the localized label, so
		// picking it returns that label as the username.
		ChatMemberModel all = new ChatMemberModel();
		all.setChatid(chatid);
		all.setUsername(getResources().getString(R.string.all_member));
		memberList.add(all);
		// Only the current user is skipped; every other loaded row is kept in its loaded order.
		for (ChatMemberModel member : members) {
			if (member.getUserid() != userid) {
				memberList.add(member);
			}
		}

		ListView listView = (ListView) findViewById(R.id.reply_member_lv);
		adapter = new ChatReplyAdapter(this, chattype, memberList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("username", memberList.get(position).getUsername());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.onDestory();
	}
}
