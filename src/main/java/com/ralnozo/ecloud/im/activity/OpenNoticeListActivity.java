/*
 * Shows a paged list of broadcast notices for the content type given in the "apptype" extra.
 * onCreate builds a BroadcastController for the current user and starts a background load. It then
 * creates the list view with the mail adapter (type 101) or the dbsp adapter (any other type).
 * Both adapters wrap broadcastList, so when the load finishes, appending to that list and
 * notifying the matching adapter updates the screen. The footer then shows the controller's
 * current and total page, and is removed once the controller reports the last page.
 */
package com.ralnozo.ecloud.im.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.component.BottomRefreshListView;
import com.ralnozo.ecloud.controller.BroadcastController;
import com.ralnozo.ecloud.im.activity.adapter.NoticeDbspDetailListAdapter;
import com.ralnozo.ecloud.im.activity.adapter.NoticeMailDetailListAdapter;
import com.ralnozo.ecloud.model.Broadcast;

import java.util.ArrayList;

/**
 * 通知（已开启的 邮件、待办事宜、消息）消息列表
 */
public class OpenNoticeListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String TAG = "BroadcastActivity";

	private BroadcastController controller;
	private ArrayList<Broadcast> broadcastList;
	private BottomRefreshListView broadcastView;

	private NoticeMailDetailListAdapter mailAdapter;
	private NoticeDbspDetailListAdapter dbspAdapter;

	/**
	 * Content type read from the "apptype" extra, default 0; the value 101 picks the mail adapter
	 * and any other value picks the dbsp adapter.
	 */
	private int apptype;

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail_list);
		initHeaderView();
		apptype = this.getIntent().getIntExtra("apptype", 0);
		try {
			// userid comes from BaseActivity. Any exception in this block is only printed, so the
			// screen can end up without a list.
			controller = new BroadcastController(this, userid);
			if (apptype == 101) {
				loadBroadcastListDetail(apptype);
			} else {
				loadBroadcastListDetail(apptype);
			}
			initBroadcastListView(apptype);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化页头部分
	 */
	private void initHeaderView() {
		// 头部初始化
		initHeader();
		setTopTitle("通知");
		hiddenFunctionButton();
	}

	/**
	 * 初始化列表数据
	 */
	private void initBroadcastListView(int msgtype) {
		// This list object is shared: the adapter built below displays it, and onPostExecute
		// appends to it.
		broadcastList = new ArrayList<Broadcast>();
		broadcastView = (BottomRefreshListView) findViewById(R.id.lvBroadcast);
		broadcastView.setOnItemClickListener(this);
		// This test must match the one in onPostExecute, so that the adapter notified there is the
		// one created here.
		if (msgtype == 101) {
			mailAdapter = new NoticeMailDetailListAdapter(this, broadcastList);
			broadcastView.setListViewAdapter(mailAdapter);
		} else {
			dbspAdapter = new NoticeDbspDetailListAdapter(this, broadcastList);
			broadcastView.setListViewAdapter(dbspAdapter);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The context menu has one item, id 0, labelled with the delete string.
		menu.add(0, 0, 0, this.getString(R.string.delete_lable));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.broadcast_menu, menu);
		return true;
	}

	/**
	 * 删除所有广播消息
	 */
	private void deleteBroadcast() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.hint));
		builder.setMessage(getResources().getString(R.string.delete_all_broadcast));
		builder.setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Empties the shared list that the adapters display; nothing is deleted
						// through the controller.
						broadcastList.clear();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.show();
	}

	/** 加载广播消息列表 */

	private void loadBroadcastListDetail(final int contenttype) {
		AsyncTask<Void, Void, ArrayList<Broadcast>> asyncTask = new AsyncTask<Void, Void, ArrayList<Broadcast>>() {
			@Override
			protected ArrayList<Broadcast> doInBackground(Void... arg0) {
				// Runs off the UI thread; the controller keeps the paging state that onPostExecute
				// later reads through getCurrentPage, getTotalPage and isPageEnd.
				return controller.loadBroadcasListDetail(contenttype);
			}

			@Override
			protected void onPostExecute(ArrayList<Broadcast> result) {
				// Runs on the UI thread and appends the result after the items already held,
				// rather than replacing them.
				broadcastList.addAll(result);
				if (contenttype == 101) {
					mailAdapter.notifyDataSetChanged();
				} else {
					dbspAdapter.notifyDataSetChanged();
				}

				broadcastView.setVisibility(View.GONE);
				broadcastView.setVisibility(View.VISIBLE);
				broadcastView.onRefreshComplete();
				// The format string is built from resource labels with two %d slots. For example,
				// page 2 of 5 yields the di label, "2", the page label, "/5", then the pages
				// label.
				broadcastView.setFootUpdatedText(String.format(ECloudApp.i().getResources().getString(R.string.di)+"%d"+ECloudApp.i().getResources().getString(R.string.page)+"/%d"+ECloudApp.i().getResources().getString(R.string.pages), controller.getCurrentPage(),
						controller.getTotalPage()));
				// 页数到底，移出FootView
				if (controller.isPageEnd()) {
					broadcastView.removeFootView();
				}
			}
		};
		asyncTask.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes broadcastList directly, so it relies on the list and the adapter
		// staying in step.
		Broadcast broadcast = broadcastList.get(position);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onClick(View v) {

	}

}
