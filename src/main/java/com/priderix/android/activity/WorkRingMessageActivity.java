/*
 * Lists work ring messages that arrive as a sticky WorkRingMessageListEvent. Each event builds a
 * new adapter from its data and stores the event's time for the logged-in user.
 */
package com.priderix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priderix.android.R;
import com.priderix.android.adapter.WorkRingMessageListAdapter;
import com.priderix.android.event.WorkRingMessageListEvent;
import com.priderix.android.model.WorkRingMessageEntity;
import com.priderix.android.utility.BaseConstants;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkRingMessageActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title;
	private LinearLayout head_bt_back;

	private ListView lv;

	private WorkRingMessageListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_ring_message);
		initView();
		// Registration comes after initView because EventBus delivers a stored sticky event during
		// register, and initData needs lv to exist by then.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.head_tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getString(R.string.ring_title_message_list));

		head_bt_back = (LinearLayout) findViewById(R.id.head_bt_back);
		head_bt_back.setVisibility(View.VISIBLE);

		lv = (ListView) findViewById(R.id.lv_activity_work_ring_message);
	}

	/**
	 * 初始化列表view
	 * 
	 * @param list
	 */
	private void initData(ArrayList<WorkRingMessageEntity> list) {
		// A new adapter is created for each event, replacing whatever list was shown before.
		adapter = new WorkRingMessageListAdapter(this, list);
		lv.setAdapter(adapter);
	}

	/**
	 * overridden methods
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_bt_back:
			finish();
			break;
		}
	}

	/* EventBus */
	@Subscribe(sticky = true)
	public void onEventMessageList(WorkRingMessageListEvent event) {
		// The time is saved under a key ending in the current user's ID, so each account keeps its
		// own value. This needs BaseConstants.loginInfo to be set.
		initData(event.getResult().data);
		// 保存列表时间
		saveData("WORK_RING_MESSAGE_LIST_TIME" + BaseConstants.loginInfo.userID, event.getResult().time);
	}
}
