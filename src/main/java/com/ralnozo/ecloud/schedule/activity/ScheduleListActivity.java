/*
 * onCreate builds the row adapter over scheduleList and binds CommunicationService. loadSchedules
 * then refills that same list from ScheduleDAO on every onResume and whenever the service reports
 * a schedule change through noticeCallback. The callback is registered only once the binding
 * connects, and it is unregistered in onDestroy before unbinding. The adapter must exist before
 * the first loadSchedules, which holds because onResume runs after onCreate. Deleting removes the
 * local rows first and then asks the service, when bound, to pass the delete on.
 */
package com.ralnozo.ecloud.schedule.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.ecloud.BaseActivity;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.model.ScheduleModel;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IScheduleNoticeCallback;
import com.ralnozo.ecloud.store.ScheduleDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日程列表：本地存的日程按开始时间排列，每天第一条带日期。intent 带 "year"、"month"、"day"
 * （通知栏进入）时从那天起列出，否则列出全部。点一条看详情并标为已读，长按删除。
 * 显示期间置 "in_schedule_screen"，服务据此不给新日程通知设跳转。
 */
public class ScheduleListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	public static final String TAG = "ScheduleListActivity";
	/**
	 * Both formatters are used only from getView and the click handler, which run on the UI
	 * thread; SimpleDateFormat is not safe to share across threads.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private ScheduleDAO scheduleDAO;
	private SharedPreferences mPrefs;
	/**
	 * The adapter wraps this exact list, so ScheduleDAO.loadSchedule must refill it in place;
	 * assigning a new list would leave the view showing stale rows.
	 */
	private ArrayList<ScheduleModel> scheduleList = new ArrayList<ScheduleModel>();
	private ArrayAdapter<ScheduleModel> adapter;
	private TextView emptyText;
	private ICommunicationService iCommunicationService;

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list);
		initHeader();
		setTopTitle(R.string.schedule_title);
		hiddenFunctionButton();
		scheduleDAO = ScheduleDAO.getInstance();
		mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);

		emptyText = (TextView) findViewById(R.id.schedule_empty_tv);
		ListView listView = (ListView) findViewById(R.id.schedule_lv);
		// The base getView fills text1 with the item's toString; the override then replaces both
		// text lines.
		adapter = new ArrayAdapter<ScheduleModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, scheduleList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ScheduleModel model = getItem(position);
				StringBuilder line1 = new StringBuilder();
				if (!TextUtils.isEmpty(model.getDate())) {
					line1.append(model.getDate()).append("  ");
				}
				// Start and end are epoch seconds, so they are scaled to milliseconds for Date;
				// the first line reads date, start-end, then title.
				line1.append(timeFormat.format(new Date(model.getStarttime() * 1000L))).append("-")
						.append(timeFormat.format(new Date(model.getEndtime() * 1000L))).append("  ").append(model.getTitle());
				if (model.getReadFlag() == 0) {
					// Inserted at index 0 so the unread label comes before the date prefix.
					line1.insert(0, getResources().getString(R.string.schedule_unread));
				}
				((TextView) view.findViewById(android.R.id.text1)).setText(line1.toString());
				((TextView) view.findViewById(android.R.id.text2)).setText(model.getCreatorName() + "：" + model.getContent());
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// Binding is asynchronous: iCommunicationService stays null and the notice callback stays
		// unregistered until onServiceConnected runs.
		bindService(new Intent(this, CommunicationService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (iCommunicationService != null) {
				// Unregistered before unbinding so the service stops calling back into a destroyed
				// activity.
				iCommunicationService.unregisterScheduleNotice(noticeCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(mServiceConnection);
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				iCommunicationService.registerScheduleNotice(noticeCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}
	};

	/** 显示期间收到新建、修改或删除日程的通知时重新加载 */
	private final IScheduleNoticeCallback.Stub noticeCallback = new IScheduleNoticeCallback.Stub() {
		@Override
		public void onScheduleNotice(String scheduleId) {
			reload();
		}

		@Override
		public void onScheduleDeleteNotice(String scheduleId) {
			reload();
		}

		private void reload() {
			// Binder callbacks arrive on a binder thread, while loadSchedules touches the list and
			// views, so the reload is posted to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					loadSchedules();
				}
			});
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the onResume that follows read the new year, month and
		// day extras.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// commit writes synchronously, so the flag is stored before the list is shown.
		mPrefs.edit().putBoolean("in_schedule_screen", true).commit();
		loadSchedules();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPrefs.edit().putBoolean("in_schedule_screen", false).commit();
	}

	private void loadSchedules() {
		Intent intent = getIntent();
		// 开始时间（秒）不早于 startDayTime 的日程；1 即全部
		long startDayTime = 1;
		if (intent.hasExtra("year")) {
			Calendar cal = Calendar.getInstance();
			// clear zeroes every field, so the result is local midnight of the given day; month is
			// 0-based, as AlarmReceiver passes Calendar.MONTH.
			cal.clear();
			cal.set(intent.getIntExtra("year", 0), intent.getIntExtra("month", 0), intent.getIntExtra("day", 1));
			startDayTime = cal.getTimeInMillis() / 1000;
		}
		scheduleDAO.loadSchedule(startDayTime, 1, 0, userid, scheduleList);
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(scheduleList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScheduleModel model = scheduleList.get(position);
		if (model.getReadFlag() == 0) {
			// The read flag is written to the store first, then mirrored in memory so the row
			// loses its unread label without a full reload.
			scheduleDAO.updateUnreadSchedule(model.getScheduleId(), 1, userid);
			model.setReadFlag(1);
			adapter.notifyDataSetChanged();
		}
		String message = getResources().getString(R.string.schedule_time) + dateFormat.format(new Date(model.getStarttime() * 1000L))
				+ " - " + dateFormat.format(new Date(model.getEndtime() * 1000L)) + "\n"
				+ getResources().getString(R.string.schedule_creator) + model.getCreatorName() + "\n\n" + model.getContent();
		new AlertDialog.Builder(this).setTitle(model.getTitle()).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final ScheduleModel model = scheduleList.get(position);
		new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.schedule_delete_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Local rows go first, so the reload drops the entry even when the service
						// is not bound and no remote delete is sent.
						scheduleDAO.deleteSchedule(model.getScheduleId(), userid);
						scheduleDAO.deleteScheduleMember(model.getScheduleId(), userid);
						try {
							if (iCommunicationService != null) {
								iCommunicationService.deleteSchedule(model.getCreatorId(), model.getScheduleId(), model.getChatid());
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						loadSchedules();
					}
				}).setNegativeButton(R.string.cancel, null).show();
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}
}
