/*
 * Hosts seven tab fragments in one container. All of them are added at creation and afterwards
 * only shown or hidden. A right drawer's content changes with the tab. Tab numbers 1 to 7 index
 * both tabViews and fragments, and launch and notification intents carry the same numbers;
 * handleIntent turns these into a tab switch, a department jump or an opened chat. Two broadcast
 * receivers carry IM unread counts and IM requests to open OA screens. They are registered in
 * onCreate and unregistered in onDestroy.
 */
package com.priderix.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.maxrocky.settinglibrary.SettingFest;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.Logic.SendDeviceTokenLogic;
import com.priderix.android.Logic.WorkRingLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.DeptDao;
import com.priderix.android.event.WorkRingDotEvent;
import com.priderix.android.fragment.FragmentFirst;
import com.priderix.android.fragment.FragmentHome;
import com.priderix.android.fragment.FragmentMe;
import com.priderix.android.fragment.FragmentSecond;
import com.priderix.android.fragment.FragmentSlidingContact;
import com.priderix.android.fragment.FragmentSlidingRightSetting;
import com.priderix.android.fragment.FragmentThird;
import com.priderix.android.fragment.FragmentWorkRing;
import com.priderix.android.interfac.OnFragmentPassValuesListener;
import com.priderix.android.service.AutoStartReceiver;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Utils;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.im.fragment.ConversationFragment;
import com.ralnozo.ecloud.manager.IMManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面：底部页签（首页、泰信、消息、工作台、通讯录、圈子、我的）和右侧抽屉
 * （消息提醒设置；在通讯录页签时为部门列表）。
 */
public class MainActivity extends BaseFragmentActivity implements OnFragmentPassValuesListener {
	public final String TAG = "MainActivity";
	/** 圈子有新内容，圈子页签显示时据此刷新 */
	public static boolean isShowDot = false;
	/** 点击IM通知进入时置为true，进入后切到泰信页签 */
	public static boolean isJump = false;

	// 页签序号与通知里的 tab 相同：tab=2 为泰信（IM会话列表）
	private static final int TAB_HOME = 1;
	private static final int TAB_IM = 2;
	private static final int TAB_MESSAGE = 3;
	private static final int TAB_WORK = 4;
	private static final int TAB_CONTACT = 5;
	private static final int TAB_RING = 6;
	private static final int TAB_ME = 7;
	/** 页签点击日志里的页签名，下标为页签序号 */
	private static final String[] TAB_LOG_NAMES = { "", "home", "im", "message", "workbench", "contact", "ring", "me" };

	private DrawerLayout dl_main;
	/**
	 * Size is TAB_ME + 1 = 8, so tab numbers 1 to 7 index the arrays directly and slot 0 stays
	 * null.
	 */
	private View[] tabViews = new View[TAB_ME + 1];
	private Fragment[] fragments = new Fragment[TAB_ME + 1];
	/**
	 * The same object as fragments[TAB_CONTACT], kept typed so that department selections can be
	 * passed to it.
	 */
	private FragmentThird fragmentThird;
	private FragmentSlidingRightSetting settingFragment;
	private TextView tv_im_unread;
	private View v_ring_dot;
	/**
	 * initFragments sets this to TAB_HOME before any switch can run, and selectTab accepts only
	 * tabs 1 to 7. So fragments[currentTab] is never the empty slot 0.
	 */
	private int currentTab;

	/** IM会话列表发出的未读数广播 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int count = intent.getIntExtra("unReadCount", 0);
			// Stored under "unReadCount", the key onCreate reads back so the badge shows before a
			// fresh broadcast arrives.
			saveData("unReadCount", count);
			showImUnread(count);
		}
	};

	/** IM模块要打开的OA界面：联系人详情（userid为imkey）、选人建群（userids为已在会话中的人） */
	private BroadcastReceiver imLinkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent open;
			if (IMManager.ACTION_HUAXIA_TO_OA_USERINFO_RECEVIER.equals(intent.getAction())) {
				Contact contact = new ContactDao(MainActivity.this).getIMKEYContact(intent.getIntExtra("userid", 0));
				// A userid with no local contact, including the default 0, opens nothing.
				if (contact == null) {
					return;
				}
				open = new Intent(MainActivity.this, ContactsDetailsActivity.class).putExtra("asd", contact);
			} else if (SettingFest.action_Meeting.equals(intent.getAction())) {
				open = new Intent(MainActivity.this, FloatActivity.class).putExtra("action", SettingFest.action_Meeting)
						.putExtra("location", intent.getStringExtra(SettingFest.MEETING_DATA_KEY));
			} else {
				// This branch handles the remaining registered action,
				// ACTION_HUAXIA_CONTACT_RECEVIER.
				open = new Intent(MainActivity.this, AddressBookActivity.class).putExtra("pass_addressbook", Constants.PASS_V_IM)
						.putIntegerArrayListExtra("userids", intent.getIntegerArrayListExtra(IMManager.HUAXIA_USERIDS));
			}
			startActivity(open);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		IMManager imManager = IMManager.getInstance();
		// 从启动页自动登录进来时IM还没有登录（账号密码登录时LoginActivity已登录）
		if (imManager.getOALaunchActivity() == null) {
			imManager.initIMManager(app, Constants.loginInfo.userName, SettingFest.IM_pwd, MainActivity.class);
		}
		imManager.onCreate(this);

		// initView has to run first, because initFragments calls setTabSelected, which uses
		// tabViews.
		initView();
		initFragments();

		registerReceiver(unreadReceiver, new IntentFilter(IMManager.INTENT_ACTION_UNREAD));
		IntentFilter imLinks = new IntentFilter(IMManager.ACTION_HUAXIA_TO_OA_USERINFO_RECEVIER);
		imLinks.addAction(IMManager.ACTION_HUAXIA_CONTACT_RECEVIER);
		imLinks.addAction(SettingFest.action_Meeting);
		registerReceiver(imLinkReceiver, imLinks);
		// Shows the count saved by unreadReceiver on an earlier run; 0 hides the badge.
		showImUnread(getSaveIntData("unReadCount", 0));

		// 上报设备号
		new SendDeviceTokenLogic().send();
		// 消息轮询
		Utils.startNoticeService(this);
		// 来电显示
		Intent autoStart = new Intent(AutoStartReceiver.AUTO_START_RECEIVER);
		autoStart.setClass(this, AutoStartReceiver.class);
		sendBroadcast(autoStart);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 页签的Fragment此时已建好界面；界面重建时启动参数已处理过
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest launch intent.
		setIntent(intent);
		handleIntent(intent);
	}

	private void initView() {
		dl_main = (DrawerLayout) findViewById(R.id.dl_main);
		// 只有通讯录页签可以拉出抽屉，其他页签的抽屉只由 open() 打开
		dl_main.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		dl_main.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerClosed(View drawerView) {
				// 消息提醒设置在抽屉关闭时提交
				if (settingFragment != null) {
					settingFragment.updateSetting();
					settingFragment = null;
				}
			}
		});

		tabViews[TAB_HOME] = findViewById(R.id.main_tab_home);
		tabViews[TAB_IM] = findViewById(R.id.main_tab_im);
		tabViews[TAB_MESSAGE] = findViewById(R.id.main_tab_message);
		tabViews[TAB_WORK] = findViewById(R.id.main_tab_work);
		tabViews[TAB_CONTACT] = findViewById(R.id.main_tab_contact);
		tabViews[TAB_RING] = findViewById(R.id.main_tab_ring);
		tabViews[TAB_ME] = findViewById(R.id.main_tab_me);
		for (int i = TAB_HOME; i <= TAB_ME; i++) {
			final int tab = i;
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tab already shown does nothing and writes no log entry.
					if (tab != currentTab) {
						selectTab(tab);
						tabLog(TAB_LOG_NAMES[tab]);
					}
				}
			});
		}
		tv_im_unread = (TextView) findViewById(R.id.main_tv_im_unread);
		v_ring_dot = findViewById(R.id.main_iv_ring_dot);
	}

	/**
	 * 所有页签的Fragment一次加入，之后只切换显示，首页先显示
	 */
	private void initFragments() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = TAB_HOME; i <= TAB_ME; i++) {
			// 进程被回收后重建时，Fragment已由系统恢复
			fragments[i] = fm.findFragmentByTag("tab" + i);
			if (fragments[i] == null) {
				fragments[i] = newTabFragment(i);
				// The tags "tab1" to "tab7" are what findFragmentByTag looks up after recreation.
				ft.add(R.id.main_content, fragments[i], "tab" + i);
			}
			// Every fragment except home is hidden, including restored ones, so after recreation
			// the home tab is shown.
			if (i == TAB_HOME) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		// commit is queued rather than immediate. fragmentThird is taken from the array, so it is
		// set even before the transaction runs.
		ft.commit();
		fragmentThird = (FragmentThird) fragments[TAB_CONTACT];
		currentTab = TAB_HOME;
		setTabSelected(TAB_HOME);
	}

	private Fragment newTabFragment(int tab) {
		// Any number without its own case, including TAB_HOME, yields FragmentHome.
		switch (tab) {
		case TAB_IM:
			return new ConversationFragment();
		case TAB_MESSAGE:
			return new FragmentFirst();
		case TAB_WORK:
			return new FragmentSecond();
		case TAB_CONTACT:
			return new FragmentThird();
		case TAB_RING:
			return FragmentWorkRing.newInstance();
		case TAB_ME:
			return new FragmentMe();
		default:
			return new FragmentHome();
		}
	}

	/**
	 * 处理启动界面时带的参数
	 */
	private void handleIntent(Intent intent) {
		// Later checks overwrite earlier ones: department jump, then IM jump, then pending
		// notification tab, then intent extras. For example, tab=3 with JUMP_TO_IM=2 ends on tab
		// 2. If nothing applies, tab stays 0, which selectTab ignores.
		int tab = 0;
		// 通知栏（OA消息、IM消息）带的页签
		if (intent.getBooleanExtra("Notification_TAG", false) || intent.hasExtra("tab")) {
			// With Notification_TAG but no tab extra, the default is TAB_HOME.
			tab = intent.getIntExtra("tab", TAB_HOME);
		}
		// 启动页收到的通知页签
		if (GlobalPamas.Notification_TAG) {
			// Cleared at once, so the pending tab is used for a single launch.
			GlobalPamas.Notification_TAG = false;
			tab = GlobalPamas.Notification_TAB;
		}
		// 点击推送进入泰信
		if (isJump || intent.getIntExtra("JUMP_TO_IM", 0) == TAB_IM) {
			isJump = false;
			tab = TAB_IM;
		}
		// 联系人详情跳到其所在部门（详情页放在 deptID 里：GlobalPamas.deptID 此时已被通讯录页签自己的部门页改写）
		if (intent.hasExtra("detail2deptlist")) {
			tab = TAB_CONTACT;
			Dept dept = new DeptDao(this).getUserDept(intent.getIntExtra("deptID", GlobalPamas.deptID));
			// With no matching department, the tab still switches but the contact list is not
			// redirected.
			if (dept != null) {
				// Passed before selectTab, so the contact fragment already holds the department
				// when it is shown.
				fragmentThird.onPassValues(dept);
			}
		}
		selectTab(tab);

		// IM通知带了会话时直接打开该会话
		String chatid = intent.getStringExtra("chatid");
		// A chat opens only when the final tab is IM, so a department jump in the same intent
		// prevents it.
		if (tab == TAB_IM && !TextUtils.isEmpty(chatid)) {
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("chatid", chatid);
			chat.putExtra("chattype", intent.getIntExtra("chattype", 0));
			chat.putExtra("subject", intent.getStringExtra("subject"));
			startActivity(chat);
		}
	}

	private void selectTab(int tab) {
		// Out-of-range numbers and the tab already shown are ignored, for example 0 from
		// handleIntent, or 8.
		if (tab < TAB_HOME || tab > TAB_ME || tab == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(fragments[currentTab]);
		ft.show(fragments[tab]);
		if (tab == TAB_CONTACT) {
			// 通讯录页签：抽屉里是部门列表，可从右边缘拉出
			ft.replace(R.id.main_drawer_right, new FragmentSlidingContact(GlobalPamas.userDeptID));
			dl_main.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			dl_main.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		// Allows state loss because handleIntent can reach here from onNewIntent, which can run
		// after state is saved. In that case the switch simply goes unsaved.
		ft.commitAllowingStateLoss();
		currentTab = tab;
		setTabSelected(tab);
		if (tab == TAB_RING) {
			v_ring_dot.setVisibility(View.GONE);
		}
	}

	private void setTabSelected(int tab) {
		for (int i = TAB_HOME; i <= TAB_ME; i++) {
			tabViews[i].setSelected(i == tab);
		}
	}

	private void showImUnread(int count) {
		if (count > 0) {
			// Counts above 99 are capped: 150 shows "99+", while 42 shows "42".
			tv_im_unread.setText(count > 99 ? "99+" : String.valueOf(count));
			tv_im_unread.setVisibility(View.VISIBLE);
		} else {
			tv_im_unread.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开右侧的消息提醒设置
	 */
	public void open() {
		// 每次打开都换一个新的设置页，关闭时提交
		settingFragment = new FragmentSlidingRightSetting();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_drawer_right, settingFragment).commit();
		// Opening from code works even when the drawer is locked closed, which is how tabs other
		// than contacts show the settings.
		dl_main.openDrawer(Gravity.RIGHT);
	}

	public void close() {
		dl_main.closeDrawer(Gravity.RIGHT);
	}

	/**
	 * 部门列表选中的部门交给通讯录，等抽屉收起后再刷新
	 */
	@Override
	public void onPassValues(final Dept dept) {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, normally the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				fragmentThird.onPassValues(dept);
			}
		}, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IMManager.getInstance().onResume(TAG);
		// 查询圈子是否有新内容
		if (currentTab != TAB_RING) {
			// The saved times are per user, keyed by userID, and are read only while a tab other
			// than the ring is shown.
			String articleTime = getSaveStringData("WORK_RING_ARTICLELIST_TIME" + Constants.loginInfo.userID, "");
			String messageTime = getSaveStringData("WORK_RING_MESSAGE_LIST_TIME" + Constants.loginInfo.userID, "");
			WorkRingLogic.newInstance().getDot(articleTime, messageTime);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventWorkRingDot(WorkRingDotEvent event) {
		// Any positive count sets isShowDot. The dot view appears only while another tab is shown,
		// because selecting the ring tab hides it.
		if (event.count > 0) {
			isShowDot = true;
			if (currentTab != TAB_RING) {
				v_ring_dot.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		IMManager.getInstance().onStop(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These two calls must match the two registerReceiver calls in onCreate; unregistering a
		// receiver that is not registered throws.
		unregisterReceiver(unreadReceiver);
		unregisterReceiver(imLinkReceiver);
		IMManager.getInstance().onDestroy(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open drawer first; the exit dialog shows only when the drawer is closed.
		// Returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 先收起抽屉，再询问是否退出
			if (dl_main.isDrawerOpen(Gravity.RIGHT)) {
				close();
			} else {
				showExitDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
