/*
 * Hosts the four IM tabs as fragments that are all added once and then only shown or hidden, with
 * currentTab tracking the visible one. A notification intent carrying "chatid" switches to the
 * conversation tab and starts ChatActivity, both at first launch and through onNewIntent. An
 * unread broadcast drives the badge, and the exit dialog either logs in again through
 * ReLoginController or logs out and finishes every activity in ECloudApp.activityList. onResume
 * and onStop add and remove TAG in ECloudApp.activitys and send CommunicationService a mode
 * action.
 */
package com.ralnozo.ecloud.im.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.component.ExitLoginDialog;
import com.ralnozo.ecloud.controller.ReLoginController;
import com.ralnozo.ecloud.im.activity.ChatActivity;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.service.CommunicationService;

import java.util.ArrayList;

/**
 * IM 的主界面：底部页签为会话、组织架构、工作、我。通知栏带 "chatid"（和 "chattype"、"subject"）
 * 进入时切到会话页签并打开该会话。我的页签的退出（showDialog(1)）在此给出重新登录、退出的选择。
 */
public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * This is the entry the activity keeps in ECloudApp.activitys while resumed. onStop uses that
	 * collection's size to tell whether any tracked screen remains.
	 */
	public static final String TAG = "MainFragmentActivity";
	/** 工作页签打开邮件轻应用时的 request code */
	public static final int MAIL_REQUESTCODE = 1001;
	private static final int DIALOG_EXIT = 1;

	private static final int TAB_CONVERSATION = 0;
	private static final int TAB_ORGANIZATION = 1;
	private static final int TAB_WORK = 2;
	private static final int TAB_MY = 3;
	/**
	 * These constants index tabViews and fragments, and each fragment's tag is "tab" plus its
	 * index.
	 */
	private static final int TAB_COUNT = 4;

	private ECloudApp app;
	private View[] tabViews = new View[TAB_COUNT];
	private Fragment[] fragments = new Fragment[TAB_COUNT];
	/**
	 * A value of -1 means no tab is shown yet, so the first selectTab hides nothing and never uses
	 * a negative index.
	 */
	private int currentTab = -1;
	private TextView unreadText;
	private ReLoginController reLoginController;

	/** 会话列表发出的未读数广播 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnread(intent.getIntExtra("unReadCount", 0));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_main_fragment);
		app = ECloudApp.i();
		ECloudApp.activityList.addFirst(this);

		tabViews[TAB_CONVERSATION] = findViewById(R.id.main_tab_conversation);
		tabViews[TAB_ORGANIZATION] = findViewById(R.id.main_tab_organization);
		tabViews[TAB_WORK] = findViewById(R.id.main_tab_work);
		tabViews[TAB_MY] = findViewById(R.id.main_tab_my);
		for (View tab : tabViews) {
			tab.setOnClickListener(this);
		}
		unreadText = (TextView) findViewById(R.id.main_tv_unread);
		showUnread(0);

		// 所有页签的 Fragment 一次加入，之后只切换显示；界面重建时由系统恢复
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_COUNT; i++) {
			// After recreation the system has already restored the fragments under these tags, and
			// reusing them avoids adding a second copy of each tab.
			fragments[i] = fm.findFragmentByTag("tab" + i);
			if (fragments[i] == null) {
				fragments[i] = newTabFragment(i);
				ft.add(R.id.main_content, fragments[i], "tab" + i);
			}
			// Every tab starts hidden, and selectTab below shows just the conversation tab.
			ft.hide(fragments[i]);
		}
		ft.commit();
		selectTab(TAB_CONVERSATION);

		reLoginController = new ReLoginController(this);
		reLoginController.initialize(false);
		registerReceiver(unreadReceiver, new IntentFilter(IMManager.INTENT_ACTION_UNREAD));
		// On recreation the intent was already handled, so skipping it keeps the chat from opening
		// a second time.
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
	}

	private Fragment newTabFragment(int tab) {
		switch (tab) {
		case TAB_ORGANIZATION:
			return new OrganizationFragment();
		case TAB_WORK:
			return new WorkFragment();
		case TAB_MY:
			return new MyFragment();
		default:
			return new ConversationFragment();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see this one.
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * 通知栏带了会话时切到会话页签并打开该会话
	 */
	private void handleIntent(Intent intent) {
		String chatid = intent.getStringExtra("chatid");
		if (!TextUtils.isEmpty(chatid)) {
			selectTab(TAB_CONVERSATION);
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("chatid", chatid);
			chat.putExtra("chattype", intent.getIntExtra("chattype", 0));
			chat.putExtra("subject", intent.getStringExtra("subject"));
			startActivity(chat);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_COUNT; i++) {
			if (v == tabViews[i]) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int tab) {
		if (tab == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			ft.hide(fragments[currentTab]);
		}
		ft.show(fragments[tab]);
		// handleIntent can run from onNewIntent, which may arrive after the state was saved, and a
		// plain commit at that point would throw IllegalStateException.
		ft.commitAllowingStateLoss();
		currentTab = tab;
		for (int i = 0; i < TAB_COUNT; i++) {
			tabViews[i].setSelected(i == tab);
		}
	}

	private void showUnread(int count) {
		if (count > 0) {
			// Counts above 99 are capped, so 120 shows as "99+" and 7 shows as "7"; zero or a
			// negative count hides the badge.
			unreadText.setText(count > 99 ? "99+" : String.valueOf(count));
			unreadText.setVisibility(View.VISIBLE);
		} else {
			unreadText.setVisibility(View.GONE);
		}
	}

	/**
	 * 会话页签断线提示条的“登录”（布局里的 android:onClick）
	 */
	public void login_app(View v) {
		((ConversationFragment) fragments[TAB_CONVERSATION]).login_app(v);
	}

	/**
	 * 我的页签的“退出”（布局里的 android:onClick）
	 */
	public void exit_app(View v) {
		showDialog(DIALOG_EXIT);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_EXIT) {
			return new ExitLoginDialog(this, new ExitLoginDialog.DialogClick() {
				@Override
				public void onClick(int ID) {
					// ID is the id of the dialog row that was tapped, and any other row does
					// nothing here.
					if (ID == R.id.login_dialog_layout) {
						reLoginController.login();
					} else if (ID == R.id.exit_dialog_layout) {
						exit();
					}
				}
			}, app);
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 退出 IM：服务登出，关闭所有 IM 界面
	 */
	private void exit() {
		reLoginController.logout();
		// Loops over a copy so that changes to activityList during the loop cannot break the
		// iteration. This activity is also in the list and is finished along with the rest.
		for (Activity activity : new ArrayList<Activity>(ECloudApp.activityList)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		ECloudApp.activityList.clear();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ECloudApp.activitys.add(TAG);
		Intent i = new Intent(this, CommunicationService.class);
		i.setAction("com.wanda.ecloud.communication.BACKGROUND");
		startService(i);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ECloudApp.activitys.remove(TAG);
		// The service gets the FOREGROUND action only when the last tracked screen stops and the
		// user has not logged out.
		if (!app.isLogout() && ECloudApp.activitys.size() == 0) {
			Intent i = new Intent(this, CommunicationService.class);
			i.setAction("com.wanda.ecloud.communication.FOREGROUND");
			startService(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, just as reLoginController.destroy pairs with
		// its initialize call there.
		unregisterReceiver(unreadReceiver);
		reLoginController.destroy();
		ECloudApp.activityList.remove(this);
	}
}
