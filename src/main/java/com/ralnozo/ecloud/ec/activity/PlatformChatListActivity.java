/*
 * Lists the user's service accounts and opens PlatformChatActivity for the tapped one, passing
 * pid, title, description and icon path. listData is shared by reference with ServiceCodeAdapter,
 * so onResume refills it in place and notifies the adapter. Reloading on every resume picks up
 * accounts that changed while the screen was hidden, and each resume also marks the aggregate
 * conversation PLATFORM_CHATID as read.
 */
package com.ralnozo.ecloud.ec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.ec.activity.adapter.ServiceCodeAdapter;
import com.ralnozo.ecloud.ec.model.Platform;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表里“服务号”一项（chatid 0000000000000000000，各服务号的消息汇总在此）打开的界面：
 * 列出用户的服务号，点一个进入与它的会话；进来即把汇总会话标为已读。
 */
public class PlatformChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = "PlatformChatListActivity";
	// CommunicationService.onPlatformMessageNotice 汇总服务号消息的会话
	private static final String PLATFORM_CHATID = "0000000000000000000";

	/**
	 * The adapter holds this same list object, so it is refilled rather than replaced.
	 */
	private List<Platform> listData = new ArrayList<Platform>();
	private ServiceCodeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_code);
		initHeader();
		setTopTitle(R.string.platform_chat_list_title);
		hiddenFunctionButton();
		ListView listView = (ListView) findViewById(R.id.service_listview);
		listView.setOnItemClickListener(this);
		adapter = new ServiceCodeAdapter(this, listData, listView);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		listData.clear();
		listData.addAll(PlatFormDao.getInstance().getServivceCode(userid));
		adapter.notifyDataSetChanged();
		ChatDAO.getInstance().updateMessageRead(PLATFORM_CHATID, userid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes listData directly, since the list has no header rows.
		Platform p = listData.get(position);
		Intent intent = new Intent(this, PlatformChatActivity.class);
		// These extra keys match what PlatformChatActivity.readIntent reads.
		intent.putExtra("pid", p.getPid());
		intent.putExtra("subject", p.getTitle());
		intent.putExtra("desc", p.getDesc());
		intent.putExtra("imagePath", p.getImgpath());
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
