/*
 * Shows one received broadcast notice. onCreate loads the user's broadcasts from ChatDAO, finds
 * the one whose Id matches the intent extra, fills the title, sender, time and content views, and
 * shows the link view only when a URL exists.
 */
package com.ralnozo.ecloud.im.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.Broadcast;
import com.ralnozo.ecloud.store.ChatDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 一条广播通知的详情：标题、发送人、时间、正文（和链接）。intent 带 "broadcastid"（Broadcast.Id）
 */
public class BroadcastViewActivity extends BaseActivity {

	public static final String TAG = "BroadcastViewActivity";
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_view);
		initHeader();
		setTopTitle(R.string.broadcast_lable);
		hiddenFunctionButton();

		// A missing extra gives 0, which matches only a broadcast whose Id is 0.
		int broadcastid = getIntent().getIntExtra("broadcastid", 0);
		// 收到的广播都在一页里取出，找出这一条
		ChatDAO chatDAO = ChatDAO.getInstance();
		ArrayList<Broadcast> list = new ArrayList<Broadcast>();
		chatDAO.loadBroadcasts(userid, chatDAO.getBroadcastCount(userid), 0, list);
		Broadcast broadcast = null;
		for (Broadcast item : list) {
			if (item.Id == broadcastid) {
				broadcast = item;
				break;
			}
		}
		// With no match it shows a toast and finishes; the return keeps the null broadcast from
		// reaching the view code below.
		if (broadcast == null) {
			displayToastShort(getResources().getString(R.string.broadcast_not_exist));
			finish();
			return;
		}
		((TextView) findViewById(R.id.broadcast_title_tv)).setText(broadcast.Title);
		((TextView) findViewById(R.id.broadcast_sender_tv)).setText(broadcast.SendUser);
		((TextView) findViewById(R.id.broadcast_time_tv)).setText(sdf.format(new Date(broadcast.SendTime * 1000L)));
		((TextView) findViewById(R.id.broadcast_content_tv)).setText(broadcast.Content);
		// SendTime is in seconds, so it is multiplied by 1000L before formatting. A null or empty
		// url hides the link view entirely instead of leaving an empty row.
		TextView urlText = (TextView) findViewById(R.id.broadcast_url_tv);
		if (TextUtils.isEmpty(broadcast.url)) {
			urlText.setVisibility(View.GONE);
		} else {
			urlText.setText(broadcast.url);
		}
	}
}
