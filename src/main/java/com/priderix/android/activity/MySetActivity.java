/*
 * Backs a settings screen. One click listener handles every row: toggling the is_show_wechat flag
 * on the server and in the local contact, clearing caches and file records on worker threads,
 * refreshing to-do messages, opening a locked right-hand settings drawer, and rebuilding the
 * contact and department tables from a zip. Background work reports back only through mHandler,
 * whose message codes drive the wait dialog, toasts and result prompts. The contact rebuild runs
 * in order: isAll gets the current zip name, ziprunnable unpacks and imports it, and code 106 then
 * starts a follow-up update thread. onKeyDown closes the drawer before letting back finish the
 * screen.
 */
package com.priderix.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.Logic.ContactAllLogic;
import com.priderix.android.Logic.MessagesLogic;
import com.priderix.android.Logic.MyProfileUpdateLogic;
import com.priderix.android.R;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.DeptDao;
import com.priderix.android.dbDao.FileDao;
import com.priderix.android.dbDao.MessageOperateDao;
import com.priderix.android.dbDao.UnreadMessageOperateDao;
import com.priderix.android.fragment.FragmentSlidingRightSetting;
import com.priderix.android.model.ContactsJsonParseEntity;
import com.priderix.android.model.response.MessagesResult;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.MessageUtil;
import com.priderix.android.utility.UpdateContactDeptThread;
import com.priderix.android.utility.Utils;
import com.priderix.android.view.CustomAlertDialog;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.utils.FileHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

@SuppressLint("RtlHardcoded")
public class MySetActivity extends BaseSwipeFragmentActivity {
	private LinearLayout l_back;
	private LinearLayout messageBtn;
	// 通讯录同步
	private RelativeLayout zx_synchronization;
	// 朋友圈开关
	private RelativeLayout rl_wechat;
	private ImageView wechat_lock;
	// 泰信保存消息按钮
	private ImageView synchronization_lock;
	private LinearLayout clearAll;
	private LinearLayout clearIM;
	private LinearLayout clearFile;
	// 安全设置
	private LinearLayout safetyset;
	//通讯录地址更新
	private LinearLayout updateAddress;
	//代办刷新
	private LinearLayout refreshTodo;
	// 语言切换
	private LinearLayout language;
	/**
	 * Reads and writes the current user's contact row; created in onCreate before myContact is
	 * loaded.
	 */
	private ContactDao dao;
	/**
	 * The logged-in user's contact, loaded once in onCreate from Constants.loginInfo.userID;
	 * setWechat reads its is_show_wechat and writes the new value back only after the server
	 * accepts it.
	 */
	private Contact myContact;
	private DrawerLayout dl_setting;
	/**
	 * Set only by open(), so it stays null until the drawer has been opened once; the
	 * drawer-closed callback checks for that.
	 */
	private FragmentSlidingRightSetting settingFragment;
	// 消息同步开关状态
	private boolean is_synchronization = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		// Set before any other setup on this screen.
		isNeedLogin = false;
		TextView textView = (TextView) findViewById(R.id.head_tv_title);
		textView.setText(getString(R.string.setting_title));
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		l_back.setVisibility(View.VISIBLE);
		l_back.setOnClickListener(clickListener);
		messageBtn = (LinearLayout) findViewById(R.id.messageBtn);
		zx_synchronization = (RelativeLayout) findViewById(R.id.zx_synchronization);
		rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
		clearAll = (LinearLayout) findViewById(R.id.clearAll);
		clearIM = (LinearLayout) findViewById(R.id.clearIM);
		clearFile = (LinearLayout) findViewById(R.id.clearFile);
		updateAddress = (LinearLayout) findViewById(R.id.updateAddress);
		refreshTodo = (LinearLayout) findViewById(R.id.refresh_todo);

		safetyset = (LinearLayout) findViewById(R.id.safetyset);
		language = (LinearLayout) findViewById(R.id.language);

		rl_wechat.setOnClickListener(clickListener);
		messageBtn.setOnClickListener(clickListener);
		clearAll.setOnClickListener(clickListener);
		clearFile.setOnClickListener(clickListener);
		safetyset.setOnClickListener(clickListener);
		language.setOnClickListener(clickListener);
		// Constants.loginInfo must already be filled in here, because the query and the switch
		// image below both depend on the user's row.
		dao = new ContactDao(this);
		myContact = dao.queryUserIdData(Constants.loginInfo.userID);
		wechat_lock = (ImageView) findViewById(R.id.wechat_lock);
		// Only the value 1 shows the switch as on; 0 or any other value shows it off.
		if (myContact.is_show_wechat == 1) {
			// 开
			wechat_lock.setImageResource(R.drawable.switch_on);
		} else {
			// 关
			wechat_lock.setImageResource(R.drawable.switch_off);
		}
		clearIM.setOnClickListener(clickListener);
		updateAddress.setOnClickListener(clickListener);
		refreshTodo.setOnClickListener(clickListener);
		// The drawer starts locked closed, so a swipe cannot open it; it opens only through
		// open(), which messageBtn calls.
		dl_setting = (DrawerLayout) findViewById(R.id.dl_setting);
		// 将抽屉设置为不可滑动
		dl_setting.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// 抽屉关闭时刷新设置
		dl_setting.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerOpened(View arg0) {
			}

			@Override
			public void onDrawerClosed(View arg0) {
				// Each close refreshes the fragment's settings so they match what the user just
				// changed in the drawer.
				if (settingFragment != null) {
					settingFragment.updateSetting();
				}
			}
		});
	}

	/**
	 * Sends the inverted flag to the server and updates the local state only in updatePf. Example:
	 * when is_show_wechat is 1, the value sent is "0". The image and database row then flip to
	 * off. On error, nothing local changes.
	 */
	private void setWechat() {
		MyProfileUpdateLogic mProfileUpdateLogic;
		String key = "is_show_wechat";
		// 朋友圈开关
		String vaule = (myContact.is_show_wechat == 0 ? "1" : "0");
		// A final copy is needed so the anonymous callback can parse the same value that was sent.
		final String finalVaule = vaule;
		mProfileUpdateLogic = new MyProfileUpdateLogic(getApplicationContext()) {

			@Override
			public void updatePf() {
				dismissDialog();
				// The local contact changes only here, after success, so a failed request leaves
				// the switch and the row unchanged.
				myContact.is_show_wechat = Integer.parseInt(finalVaule);
				if (myContact.is_show_wechat == 1) {
					// 开
					wechat_lock.setImageResource(R.drawable.switch_on);
				} else {
					// 关
					wechat_lock.setImageResource(R.drawable.switch_off);
				}
				dao.updateProfile(myContact);
			}

			@Override
			public void updateUIByError(RequestBaseResult errorResult) {
				dealErrorMsg(getString(R.string.toast_save_failed), errorResult, false);
			}

		};
		showWaitDialog("");
		mProfileUpdateLogic.updateProfile(key, vaule);
	}
	//代办刷新
	private void refreshTodo(){
		showWaitDialog("");
		MessagesLogic logic = new MessagesLogic() {
			
			@Override
			public void updateUIBySucess(MessagesResult result) {
				try {
					// A delete failure is only logged, and saving still goes ahead.
					new MessageOperateDao(getApplicationContext()).deleteToDoMessage();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				MessageUtil.saveMessage(getApplicationContext(), result, mHandler,
						2001, 2002);
			}

			@Override
			public void updateUIByError(RequestBaseResult errorMsg) {
				dismissDialog();
				dealErrorMsg("", errorMsg, false);
			}
		};
		logic.getToDoRefresh();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Thread zipThread = new Thread(ziprunnable);
				zipThread.start();
				break;
			case 103:
				int percent = msg.arg1;
				waitDialog.updateMessage(getString(R.string.text_up_loading) + percent + "%");
				break;
			case 3:
				waitDialog.dismiss();
				dismissDialog();
				showConfirmDialog(getString(R.string.setting_dia_updateAddress_error));
				break;
			case 104:
				waitDialog.dismiss();
				dismissDialog();
				showConfirmDialog(getString(R.string.setting_dia_updateAddress_error));
				break;
			case 105:
				waitDialog.dismiss();
				dismissDialog();
				showConfirmDialog(getString(R.string.setting_dia_updateAddress_ok));
				break;
			case 106:
				waitDialog.dismiss();
				dismissDialog();
				// After the zip import succeeds, this starts a second pass with the same handler.
				// It swaps the wait dialog for a loading message whose later result arrives as
				// another code.
				UpdateContactDeptThread uThread = new UpdateContactDeptThread(getApplicationContext(), mHandler);
				uThread.start();
				showWaitDialog(getString(R.string.text_msg_loading));
				break;
			case runAll:
				dismissDialog();
				showConfirmDialog(getString(R.string.setting_dia_clear_ok));
				break;
			case runFile:
				dismissDialog();
				showConfirmDialog(getString(R.string.setting_dia_clear_ok));
				break;
			case 2001:
				dismissDialog();
				Toast.makeText(getApplicationContext(), "同步成功", Toast.LENGTH_LONG).show();
				break;
			case 2002:
				dismissDialog();
				Toast.makeText(getApplicationContext(), "同步失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};

	};
	/**
	 * These are compile-time constants, so they can serve as case labels in the handler above even
	 * though they are declared after it.
	 */
	private final int runAll = 1000;
	private final int runFile = 1001;

	/**
	 * Runs on a worker thread. It empties the app cache directory and removes the notification
	 * records. It then posts runAll, so the wait dialog closes on the main thread.
	 */
	Runnable runnableAll = new Runnable() {
		@Override
		public void run() {
			deleteCache(MySetActivity.this.getCacheDir());
			deleteNotification();
			mHandler.sendEmptyMessage(runAll);
		}
	};
	/**
	 * Runs on a worker thread and posts runFile once the user's file records and stored files are
	 * gone.
	 */
	Runnable runnableFile = new Runnable() {
		@Override
		public void run() {
			deleteFile();
			mHandler.sendEmptyMessage(runFile);
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_bt_back:
				MySetActivity.this.finish();
				break;
			case R.id.messageBtn:
				open();
				break;
			// 泰信通讯录一键同步
			case R.id.synchronization_lock:
				// Flips the local flag and the server-side message sync setting together, using
				// "1" for on and "0" for off.
				if (is_synchronization) {
					synchronization_lock.setBackgroundResource(R.drawable.switch_off);
					is_synchronization = false;
					// 修改通讯录同步/消息提示开关状态
					IMManager.getInstance().setMsgSys("0");
				} else {
					synchronization_lock.setBackgroundResource(R.drawable.switch_on);
					is_synchronization = true;
					// 修改通讯录同步/消息提示开关状态
					IMManager.getInstance().setMsgSys("1");
				}
				break;
			// 朋友圈开关
			case R.id.rl_wechat:
				setWechat();
				break;
			// The work starts only from the neutral button. The other two buttons just close the
			// dialog, so a cancel does nothing.
			case R.id.clearAll:
				showAlertDialog(false, null, getString(R.string.setting_dia_clearAll), new String[] { getString(R.string.text_no), getString(R.string.text_yes) }, new CustomAlertDialog.DialogButtonClickListener() {
					
					@Override
					public void positiveButtonClick() {
					}
					
					@Override
					public void neutralButtonClick() {
						Thread mThread1 = new Thread(runnableAll);
						mThread1.start();
						showWaitDialog(getString(R.string.setting_dia_clearAll_loading));
					}
					
					@Override
					public void negativeButtonClick() {
					}
				});
				break;
			case R.id.clearIM:
				// 调用清空泰信缓存
				IMManager.getInstance().CleanIMBuffer(true, true);
				Toast.makeText(getApplicationContext(), "泰信缓存已清除", Toast.LENGTH_LONG).show();
				break;
			case R.id.clearFile:
				showAlertDialog(false, null, getString(R.string.setting_dia_clearFile), new String[] { getString(R.string.text_no), getString(R.string.text_yes) }, new CustomAlertDialog.DialogButtonClickListener() {
					
					@Override
					public void positiveButtonClick() {
					}
					
					@Override
					public void neutralButtonClick() {
						Thread mThread3 = new Thread(runnableFile);
						mThread3.start();
						showWaitDialog(getString(R.string.setting_dia_clearFile_loading));
					}
					
					@Override
					public void negativeButtonClick() {
					}
				});
				break;
			case R.id.updateAddress:
				isAll();
				break;
			case R.id.refresh_todo:
				refreshTodo();
				break;
			case R.id.safetyset:
				Intent intent = new Intent(MySetActivity.this, SafetySetActivity.class);
				MySetActivity.this.startActivity(intent);
				break;
			case R.id.language:
				Intent intent1 = new Intent(MySetActivity.this, LanguageActivity.class);
				MySetActivity.this.startActivity(intent1);
				break;
			default:
				break;
			}
		}
	};

	// 打开设置抽屉
	public void open() {
		// A new fragment replaces whatever is in ll_work_right on each open, so the drawer always
		// shows freshly built settings.
		settingFragment = new FragmentSlidingRightSetting();
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_work_right, settingFragment).commit();
		dl_setting.openDrawer(Gravity.RIGHT);
	}

	// 关闭设置抽屉
	public void close() {
		dl_setting.closeDrawer(Gravity.RIGHT);
	}

	/**
	 * Recursively deletes everything under path but keeps path itself. Nested directories are
	 * emptied first, so their own delete call can succeed. A null or missing path, or a plain file
	 * passed at the top level, is left alone.
	 */
	private void deleteCache(File path) {
		if (path == null || !path.exists()) {
			return;
		}
		if (path.isDirectory()) {
			for (File item : path.listFiles()) {
				deleteCache(item);
				item.delete();
			}
		}
	}

	/** 删除所有信息notification通知 */
	public void deleteNotification() {
		// Both the message store and the unread message store keep notification records, so both
		// are cleared.
		new MessageOperateDao(getApplication()).deleteNotidication();
		new UnreadMessageOperateDao(getApplication()).deleteNotidication();
	}

	private void deleteFile() {
		// 清空与文件相关的内容
		FileDao dao = new FileDao(this);
		// The file records are removed before the folder, and both are scoped to the current
		// user's ID and user name.
		dao.deleteUserID(Constants.loginInfo.userID);
		// 存储空间
		File fileAll = new File(Constants.CACHE_STORE_PATH + Constants.loginInfo.userName);
		deleteCache(fileAll);
	}

	public void updatedContactorsData() {
		waitDialog.startAnim();
		// Uses the same handler, so this thread's results land in the same switch as the zip
		// import.
		UpdateContactDeptThread mCThread = new UpdateContactDeptThread(this, mHandler);
		mCThread.start();
	}

	// 是否需要更新通讯录
	public void isAll() {
		ContactAllLogic isAll = new ContactAllLogic() {

			@Override
			public void versionnumSucess(String response) {
				// This is stored in a field because ziprunnable reads it later on its own thread.
				zipName = response;
				File file = new File(Constants.PATH_ALLZIP_DIR + zipName);
				if (file.exists() && file.isFile()) {
					Thread mThread2 = new Thread(ziprunnable);
					mThread2.start();
				} else {
					Utils.deleteFile(Constants.PATH_ALLZIP_DIR);
					downloaderAllzip(mHandler, response);
				}
			}

			@Override
			public void versionnumError(RequestBaseResult errorResult) {
				dismissDialog();
				dealErrorMsg(getString(R.string.text_tishi), errorResult, false);

			}

		};
		showWaitDialog(getString(R.string.text_check_loading));
		isAll.versionnum();
	}

	/**
	 * Written by isAll's success callback and read by ziprunnable; it must be set before the unzip
	 * thread starts.
	 */
	public String zipName;

	/**
	 * Runs on a worker thread. It joins the bytes of every file entry in the zip into one buffer,
	 * decodes them as UTF-8 JSON, and replaces the Contact and Dept tables with the parsed data.
	 * It posts 106 on success, and 104 on any exception at any step.
	 */
	Runnable ziprunnable = new Runnable() {
		@Override
		public void run() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			String zipPath = Constants.PATH_ALLZIP_DIR + zipName;
			ZipFile zf = null;
			ZipInputStream zin = null;
			try {
				// Entries are listed through zin, but their bytes are read through zf, so the zip
				// is opened both ways.
				zf = new ZipFile(zipPath);
				InputStream in = new BufferedInputStream(new FileInputStream(zipPath));
				zin = new ZipInputStream(in);
				ZipEntry ze;
				while ((ze = zin.getNextEntry()) != null) {
					// Directory entries hold no data and are skipped.
					if (ze.isDirectory()) {
					} else {
						Log.e("BaseFragmentActivity", "file - " + ze.getName() + " : " + ze.getSize() + " bytes");
						InputStream br = zf.getInputStream(ze);
						int len = -1;
						byte[] b = new byte[1024];
						while ((len = br.read(b)) != -1) {
							baos.write(b, 0, len);
							baos.flush();
						}
						br.close();
					}
				}
				zin.closeEntry();
				// All file entries go into one string, so the zip is expected to hold a single
				// JSON document.
				String rers = new String(baos.toByteArray(), "utf-8");
				baos.close();
				baos = null;
				ContactsJsonParseEntity result = new Gson().fromJson(rers, ContactsJsonParseEntity.class);
				DatabaseHelper helper = DatabaseHelper.getInstance();
				// The shared helper may not exist yet when this thread runs, so one is created
				// from the application context.
				if (helper == null) {
					helper = DatabaseHelper.getInstance(getApplicationContext());
				}
				// Both tables are dropped and recreated empty before the insert, so the import
				// replaces the old data rather than merging with it.
				TableUtils.dropTable(helper.getConnectionSource(), Contact.class, true);
				TableUtils.dropTable(helper.getConnectionSource(), Dept.class, true);
				TableUtils.createTableIfNotExists(helper.getConnectionSource(), Contact.class);
				TableUtils.createTableIfNotExists(helper.getConnectionSource(), Dept.class);
				// Each add call gets the number of items before its batch and the combined total.
				// With 40 departments and 160 persons, departments get 0 and 200, and persons get
				// 40 and 200.
				zippersons = result.persons.size();
				zipdepts = result.depts.size();
				zipcoun = zippersons + zipdepts;
				ContactDao contactDao = new ContactDao(getApplicationContext());
				DeptDao deptDao = new DeptDao(getApplicationContext());
				deptDao.addDept2(result.depts, 0, zipcoun, mHandler);
				contactDao.addContact2(result.persons, zipdepts, zipcoun,
						mHandler);
				// The time from the zip is saved only after both inserts have returned without an
				// exception.
				saveData("update_contact_time", result.time);
				Message m = mHandler.obtainMessage();
				m.what = 106;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				Message m = mHandler.obtainMessage();
				m.what = 104;
				mHandler.sendMessage(m); 
				e.printStackTrace();
			} finally {
				// Runs on both success and failure; it closes the entry stream and the zip file.
				FileHelper.close(zin);
				FileHelper.close(zf);
			}
		}
	};
	private int zippersons = 0;
	private int zipdepts = 0;
	private int zipcoun = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBl;
		// Back closes an open drawer first, and only finishes the screen when the drawer is
		// already closed. Either way the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dl_setting.isDrawerOpen(Gravity.RIGHT)) {
				close();
			} else {
				this.finish();
			}
			returnBl = true;
		} else {
			returnBl = super.onKeyDown(keyCode, event);
		}
		return returnBl;
	}
}
