/*
 * Shows a paged list of stored messages for one module and user, refreshed from the server and
 * cached locally. The module, type and title come from the launching intent. Pages are read
 * through MessageUtil on background threads and posted back to the handler, which owns the page
 * counter and the list bound to the adapter. Pulling down or marking everything read asks the
 * server for messages since the saved push time; MessageUtil.saveMessage then reports 2001 or
 * 2002, and in either case page 1 is reloaded. The isputAllRead flag carries an all-read request
 * across these callbacks, so the handler can close its wait dialog and show a result toast.
 */
package com.priderix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.DBmodel.MessageModel;
import com.priderix.android.DBmodel.UnreadMessage;
import com.priderix.android.Logic.ImageDownloadLogic;
import com.priderix.android.Logic.MessagesLogic;
import com.priderix.android.R;
import com.priderix.android.adapter.OAorMailListAdapter;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.dbDao.UnreadMessageOperateDao;
import com.priderix.android.model.response.MessagesResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.MessageUtil;

import java.sql.SQLException;
import java.util.List;

public class OAorMailListActivity extends BaseSwipeActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	public static final String TAG = "OAorMailListActivity";
	private OAorMailListAdapter adapter;
	private List<MessageModel> list;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private ILoadingLayout proxy;
	private int moduleId;
	private int userID;

	private int tyepId;
	/**
	 * Last page merged into list, starting at 1; the handler changes it, setting it to the next
	 * page on pull-up and back to 1 on every page-1 reload.
	 */
	private int page = 1;
	private String titleName;
	private UnreadMessageOperateDao unreadMSGDao;
	private TextView allRead;
	/**
	 * Set on an all-read click and cleared when that request fails or when the following save
	 * reports back, so only that path dismisses the wait dialog and shows a toast.
	 */
	private boolean isputAllRead = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oaormail);
		isNeedLogin = false;
		unreadMSGDao = new UnreadMessageOperateDao(this);
		userID = LoginInfo.getCurrentUserID(this);
		// Extras are read before the title is set and before init, which needs typeID and
		// bizModuleID to load page 1; getExtras() is dereferenced directly, so the activity
		// expects to be started with all three extras.
		getIntentData();
		setHeadTitle(titleName);
		setHeadBackBtn(1);
		init();

	}
	public void getIntentData(){
		titleName = getIntent().getExtras().getString("moduleName");
		tyepId = getIntent().getExtras().getInt("typeID");
		moduleId = getIntent().getExtras().getInt("bizModuleID");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes whether the all-read button is shown each time the screen returns, for
		// example after a message was opened in HtmlViewActivity.
		isCount();
	}
	public void isCount(){
		try {
			// Any stored count above zero shows the all-read button and zero hides it; a
			// SQLException leaves the button as it was.
			UnreadMessage unread = unreadMSGDao.queryUnreadMessage(moduleId, userID, 0);
			if(unread.count > 0){
				allRead.setVisibility(View.VISIBLE);
			}else{
				allRead.setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void putAllRead(){
		MessagesLogic msgLogic = new MessagesLogic() {
			@Override
			public void updateUIBySucess() {
				super.updateUIBySucess();
				// On server success the local unread counter is zeroed and every message of this
				// module for the user is marked read, then getMsg resyncs; the wait dialog stays
				// open until that resync reports to the handler.
				try {
					UnreadMessage unread = unreadMSGDao.queryUnreadMessage(moduleId, userID, 0);
					unread.count = 0;
					unreadMSGDao.updateUnreadMessage(unread);
					MessageOperateDao msgDao = new MessageOperateDao(getApplication());
					msgDao.updateAll(moduleId, userID);
					getMsg();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void updateUIByError(RequestBaseResult result) {
				super.updateUIByError(result);
				isputAllRead = false;
				dismissDialog();
			}
		};
		msgLogic.putAllRead(moduleId+"");
	}
	private void init() {
		// The first page is read synchronously on the main thread before the views are wired, so
		// the adapter starts out populated.
		list = MessageUtil.getOtherMessageDatas(this,tyepId, moduleId, userID, page);
		allRead = (TextView) findViewById(R.id.head_tv_right);
		allRead.setTextSize(12f);
		allRead.setText(getString(R.string.text_allRead));
		allRead.setOnClickListener(onAllReadClick);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.oa_mail_listView);
		mListView = mPullToRefreshListView.getRefreshableView();
		adapter = new OAorMailListAdapter(list, this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setOnRefreshListener(this);
		// The header proxy (pull down) gets the refresh labels; the footer proxy obtained next
		// (pull up) gets the load-more labels.
		proxy = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_loading));
		proxy = mPullToRefreshListView.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel(getResources().getString(R.string.xlistview_footer_hint_normal));
		proxy.setRefreshingLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
		proxy.setReleaseLabel(getResources().getString(R.string.xlistview_footer_hint_loading));
	}
	public void getMsg() {
		MessagesLogic msgLogic = new MessagesLogic() {

			@Override
			public void updateUIBySucess(MessagesResult result) {
				// saveMessage stores the result and posts 2001 on success or 2002 on failure to
				// the handler.
				MessageUtil.saveMessage(OAorMailListActivity.this, result, handler, 2001, 2002);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				mPullToRefreshListView.onRefreshComplete();
				if (isputAllRead) {
					isputAllRead = false;
					dismissDialog();
				}
				dealErrorMsg("", result, false);
			}
		};
		// Only messages newer than the saved push time are requested; the key is per user, and
		// before any save the default GlobalPamas.MESSAGE_TIME is used.
		String date = getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME);
		msgLogic.byDate(date);
	}

	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2001:
				if (isputAllRead) {
					dismissDialog();
					Toast.makeText(getApplication(),getString(R.string.toast_operation_finish), Toast.LENGTH_LONG).show();
					isputAllRead = false;
				}
				isCount();
				// The time posted by the save becomes the lower bound for the next getMsg; an
				// empty string keeps the previous one.
				String time = msg.obj.toString();
				if (!TextUtils.isEmpty(time)) {
					saveData("msg_push_time" + userID, time);
				}
				// Reloading page 1 replaces the list, dropping any pages appended by pull-up.
				new loadDatasThread().start();
				break;
			case 2002:
				if (isputAllRead) {
					dismissDialog();
					isputAllRead=false;
					Toast.makeText(getApplication(),getString(R.string.toast_operation_failed), Toast.LENGTH_LONG).show();
				}
				new loadDatasThread().start();
				break;
			case TYPE_REFRESH_UP:
				// A result is appended only when it is exactly the next page: if two pull-ups both
				// computed next = 3 while page was 2, the first sets page to 3 and the second
				// (arg1 3, not 4) adds nothing but still ends the refresh.
				if (msg.arg1 == page + 1) {
					page = msg.arg1;
					list.addAll((List<MessageModel>) msg.obj);
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// Scrolls to row (page - 1) * 10, for example row 20 once page 3 arrives, which is
				// the first new row when pages hold ten rows.
				mListView.setSelection((page - 1) * 10);
				mPullToRefreshListView.onRefreshComplete();
				break;
			case TYPE_REFRESH_DOWN:
				page = 1;
				list = (List<MessageModel>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
			return true;
		}
	});
	View.OnClickListener onAllReadClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.head_tv_right){
				showWaitDialog(getString(R.string.text_update));
				isputAllRead = true;
				putAllRead();
			}
			
		}
	};
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getMsg();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new PullUpThread().start();
	}

	private final int TYPE_REFRESH_UP = 1;
	private final int TYPE_REFRESH_DOWN = 2;

	public class PullUpThread extends Thread {
		public void run() {
			super.run();
			// page is read on this worker thread; the handler's next-page check discards the
			// result if page changed meanwhile.
			int next = page + 1;
			handler.obtainMessage(TYPE_REFRESH_UP, next, 0, MessageUtil.getOtherMessageDatas(OAorMailListActivity.this,tyepId, moduleId, userID, next)).sendToTarget();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, HtmlViewActivity.class);
		// Adapter positions are shifted by one by the header row that the pull-to-refresh list
		// adds, so position 1 maps to list index 0.
		MessageModel msg = list.get(position - 1);
		// The read state from before the click is passed on; the item is then marked read locally
		// so the row redraws without a reload.
		intent.putExtra("isRead", msg.is_read);
		msg.is_read = 1;
		adapter.notifyDataSetChanged();
		intent.putExtra("moduleName", msg.getModuleName());
		intent.putExtra("gotoURL", msg.goto_url);
		intent.putExtra("notificationID", msg.id);
		intent.putExtra("bizModuleID", msg.biz_module_id);
		intent.putExtra("todoType", msg.todo_type);
		intent.putExtra("toUserID", msg.receiver_person_id);
		startActivityForResult(intent, 2);

	}

	/**
	 * Loads page 1. The handler then resets to page 1, swaps in the new list and rebinds the adapter to it.
	 */
	public class loadDatasThread extends Thread {

		@Override
		public void run() {
			super.run();
			handler.obtainMessage(TYPE_REFRESH_DOWN, MessageUtil.getOtherMessageDatas(OAorMailListActivity.this,tyepId, moduleId, userID, 1)).sendToTarget();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result code 1 is set before finishing so the caller receives it; the key event is
			// still passed to the superclass.
			setResult(1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels image downloads tagged with this activity's TAG.
		ImageDownloadLogic.cancelRequest(TAG);
	}

}
