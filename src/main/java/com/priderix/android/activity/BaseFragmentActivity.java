/*
 * Base activity for the app's screens. It applies the saved Language preference to the locale,
 * registers each screen with the application's activity list and with EventBus, and restores
 * Constants.loginInfo from the saved-state bundle. Meeting helpers fetch or create a meeting
 * through ZoomMeetingLogic callbacks, then join it through the video service obtained in onCreate
 * or hand it to startMeeting to start as host. Every custom alert is built by createAlertDialog,
 * and the shared waitDialog field tracks the one progress dialog that dismissDialog closes.
 * Preferences in the TAHOE_SP file carry the logout flag that onResume checks, and dealErrorMsg
 * turns a failed request into either a re-login prompt or a plain message.
 */
package com.priderix.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.Logic.SettingLogic;
import com.priderix.android.Logic.ZoomMeetingLogic;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.app.TahoeMOAApplication;
import com.priderix.android.dbDao.ContactDao;
import com.priderix.android.dbDao.LoginDao;
import com.priderix.android.event.JumpHtmlViewEvent;
import com.priderix.android.event.PermissionEventDeniedEvent;
import com.priderix.android.event.PermissionEventGrantedEvent;
import com.priderix.android.model.response.RequestBaseResult;
import com.priderix.android.model.response.SettingsResult;
import com.priderix.android.model.response.ZoomMeetingResult;
import com.priderix.android.utility.BadgeUtils;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Downloader;
import com.priderix.android.utility.Log;
import com.priderix.android.view.CustomAlertDialog;
import com.ralnozo.ecloud.manager.IMManager;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import meeting.confcloud.cn.bizaudiosdk.BizVideoService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses hook in by overriding onClick(int) and startMeeting, and by setting isNeedLogin to
 * false when they must stay open after a logout.
 */
public class BaseFragmentActivity extends FragmentActivity {
	public final String TAG = BaseFragmentActivity.class.getSimpleName();
	/**
	 * When true, onResume finishes the activity once the sp_is_login_out preference has been set
	 * to true.
	 */
	protected boolean isNeedLogin = true;// 是否需要检查登录
	public TahoeMOAApplication app;// application context
	/**
	 * Holds only the dialog from the most recent showWaitDialog call; each call replaces it, so
	 * dismissDialog closes only that latest one.
	 */
	public CustomAlertDialog waitDialog;

	private BizVideoService bizVideoService;// zoom 会议服务
	
	protected LinearLayout btn_back;// 返回按钮
	private TextView tv_title;// head标题

	/**
	 * requestWindowFeature must run before any content view is set, so subclasses call
	 * super.onCreate before setContentView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setLanguage();
		app = TahoeMOAApplication.applicationContext;
		app.addActivity(this);

		// Static fields are reset when the process is recreated; the copy written by
		// onSaveInstanceState puts the login info back.
		if (savedInstanceState != null) {
			LoginInfo loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
			Constants.loginInfo = loginInfo;
		}

		// Runs after setLanguage has updated the configuration, so these shared error texts are in
		// the chosen language.
		GlobalPamas.HTTP_ERROR_NETWORK = getString(R.string.text_ERROR_NETWORK);
		GlobalPamas.HTTP_ERROR_SERVER_RETURN = getString(R.string.text_ERROR_SERVER_RETURN);

		bizVideoService = BizVideoService.getInstance(getApplicationContext());
		// Paired with unregister in onDestroy; without it the sticky JumpHtmlViewEvent handler
		// below would never be called.
		EventBus.getDefault().register(this);
	}

	/**
	 * 获取ZOOM的会议 id
	 */
	public void getMeetingID(String url) {
		// On success the body's "data" value, whether a nested object or a JSON string, is read as
		// text and parsed again for confno, and the meeting is joined under the current user's
		// all_name. On error the wait dialog is dismissed and the server message is shown in a
		// dialog whose OK button closes the activity.
		ZoomMeetingLogic logic = new ZoomMeetingLogic() {

			@Override
			public void getMeetingError(RequestBaseResult result) {
				dismissDialog();
				BaseFragmentActivity.this.showConfirmFinishDialog(result.msg);
			}

			@Override
			public void getMeetingSucess(String result) {
				try {
					JSONObject jO = new JSONObject(result);
					String data = jO.getString("data");
					JSONObject dataO = new JSONObject(data);
					String meetingID = dataO.getString("confno");
					ContactDao cDao = new ContactDao(getApplicationContext());
					String userName = cDao.queryUserIdData(Constants.loginInfo.userID).all_name;
					joinMeeting(meetingID, userName, "", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits after the try/catch, so the activity closes on a JSON error as well as
				// after a join.
				finish();
			}
		};
		logic.getMeetingID(url);

	}

	/**
	 * ZOOM 远程会议
	 */
	public void zoomMeeting(Uri uri) {
		// Any action other than "start", including a missing one, leads to a join. Example:
		// ?action=start&id=123&uid=u&token=t calls startMeeting, while ?id=123 calls joinMeeting.
		String action = uri.getQueryParameter("action");
		String meetingID = uri.getQueryParameter("id");
		ContactDao cDao = new ContactDao(getApplicationContext());
		// Needs Constants.loginInfo to be set; if queryUserIdData returns null, reading all_name
		// throws NullPointerException.
		String userName = cDao.queryUserIdData(Constants.loginInfo.userID).all_name;
		Log.log(TAG,"ZOOM会议"+"action="+action+",id="+meetingID+",userName="+userName);

		if ("start".equals(action)) {
			String uID = uri.getQueryParameter("uid");
			String token = uri.getQueryParameter("token");
			startMeeting(uID, token, meetingID, userName, "");
		}else {
			joinMeeting(meetingID, userName, "", "");
		}
	}

	/**
	 * 主持人开始会议
	 */
	public void startMeeting(String userID,String zoomToken, String meetingNo, String userName,String meetingTitle) {

	}
	
	/**
	 * 与会人加入会议
	 */
	public void joinMeeting(String meetingNo, String userName, String meetingPassword, String meetingTitle) {
		// Joins only when the service reports that authentication succeeded. Otherwise, or when
		// joining throws, the user sees a toast, and for an exception the toast holds its
		// toString.
		if (bizVideoService.isAutoSuccess()) {
			try {
				bizVideoService.joinMeeting(userName, meetingNo, "", "");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "认证失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps the saved Language value, which defaults to 1, to a locale and to GlobalPamas.language:
	 * 1 gives Chinese and 0, 2 gives English and 1. With 0 the system locale is kept, and a
	 * language code containing "en" sets 1 while any other sets 0. Any other stored value leaves
	 * the locale as it is but still reapplies the configuration.
	 */
	@SuppressWarnings("deprecation")
	private void setLanguage() {
		Resources resource = getResources();
		Configuration config = resource.getConfiguration();

		int language = getSaveIntData("Language", 1);

		switch (language) {
		case 0:
			Locale locale = getResources().getConfiguration().locale;
			String lang = locale.getLanguage();
			if (lang.contains("en")) {
				GlobalPamas.language = 1;
			} else {
				GlobalPamas.language = 0;
			}
			config.locale = Locale.getDefault();
			break;
		case 1:
			GlobalPamas.language = 0;
			config.locale = Locale.CHINA;
			break;
		case 2:
			GlobalPamas.language = 1;
			config.locale = Locale.ENGLISH;
			break;
		}
		// updateConfiguration is deprecated, hence the suppression. It changes this context's
		// resources, so later getString calls in onCreate use the chosen locale.
		getBaseContext().getResources().updateConfiguration(config, null);
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Written before super so it goes into the same bundle that onCreate reads.
		// putSerializable requires LoginInfo to be Serializable.
		outState.putSerializable("loginInfo", Constants.loginInfo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 创建远程会议
	 * @param userNames
	 */
	public void createMeeting(List<String> userNames) {
		// Joins the names with commas and no trailing comma. Example: [a, b, c] gives "a,b,c", and
		// an empty list gives "".
		StringBuffer attend = new StringBuffer();
		for (int i = 0; i < userNames.size(); i++) {
			attend.append(userNames.get(i));
			if (i != userNames.size() - 1) {
				attend.append(",");
			}
		}
		// Both callbacks below dismiss this wait dialog before they show anything else.
		showWaitDialog(getApplicationContext().getString(R.string.zoom_createing));
		ZoomMeetingLogic logic = new ZoomMeetingLogic() {

			@Override
			public void createMeetingSucess(final ZoomMeetingResult response) {
				super.createMeetingSucess(response);
				dismissDialog();
				// positiveButtonClick shows the "later" toast and closes the activity.
				// neutralButtonClick starts the meeting as host with the returned uid, token and
				// meeting_id, then closes.
				showAlertDialog(false, "",getApplicationContext().getString(R.string.zoom_isJoin),
						new String[] { getApplicationContext().getString(R.string.zoom_Later), getApplicationContext().getString(R.string.zoom_OK) },
						new CustomAlertDialog.DialogButtonClickListener() {
					
					@Override
					public void positiveButtonClick() {
						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.toast_zoom_Later), Toast.LENGTH_SHORT).show();
						finish();
					}
					
					@Override
					public void neutralButtonClick() {
						ContactDao cDao = new ContactDao(getApplicationContext());
						String userName = cDao.queryUserIdData(Constants.loginInfo.userID).all_name;
						startMeeting(response.uid,response.token, response.meeting_id, userName, "");
						finish();
					}

					@Override
					public void negativeButtonClick() {

					}
				});
			}

			@Override
			public void createMeetingError(RequestBaseResult result) {
				super.createMeetingError(result);
				dismissDialog();
				// With an empty hint and needFinish false, a session error gets the re-login
				// prompt and any other error a plain confirm dialog.
				dealErrorMsg("", result, false);
			}

		};
		// Sends the current user's userName as host along with the comma-joined attendee list.
		logic.createMeeting(Constants.loginInfo.userName, attend.toString());
	}

	/**
	 * Removes the activity from the application's list as soon as finish is called, before
	 * onDestroy does so as well.
	 */
	public void finish() {
		super.finish();
		app.removeActivity(this);
	}

	/**
	 * Needs a layout that contains head_tv_title, so call it after setContentView.
	 */
	public void setHeadTitle(String title) {
		tv_title = (TextView) findViewById(R.id.head_tv_title);
		tv_title.setText(title);
	}

	/**
	 * Needs head_bt_back in the layout; it makes the button visible and makes a tap close the
	 * activity.
	 */
	public void setHeadBackBtn() {
		btn_back = (LinearLayout) findViewById(R.id.head_bt_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Drops a repeated tap on the same view within 500 ms before it reaches the subclass's
	 * onClick(int).
	 */
	public void onClick(View v) {
		int vId = v.getId();
		if (isDoubleClick(vId)) {
			//防止连续点击两次按钮
			return;
		}
		onClick(vId);
	}

	protected void onClick(int vId) {
	}

	private long preClickTime = 0;
	private int preClickViewId;
	/**
	 * Returns true only when the same view id repeats within 500 ms of the last accepted click. A
	 * rejected click does not move preClickTime. Example: taps on one view at 0, 400 and 900 ms
	 * give false, true, false, and a different view id is always accepted.
	 */
	protected final boolean isDoubleClick(int clickViewId) {
		long curTime = System.currentTimeMillis();
		if (preClickViewId == clickViewId && (curTime - preClickTime) < 500) {
			return true;
		}
		preClickTime = curTime;
		preClickViewId = clickViewId;
		return false;
	}


	@Override
	@SuppressLint("ApplySharedPref")
	protected void onResume() {
		// There is no return after finish, so the rest of onResume still runs, including
		// super.onResume, which the framework requires.
		if (isNeedLogin && getSaveBooleanData("sp_is_login_out", false)) {
			finish();
		}
		MiPushClient.clearNotification(TahoeMOAApplication.getAppContext());//清除小米推送通知栏
		// 清除角标
		TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE).edit()
				.putInt("badge_num", 0).commit();

		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Parses only the characters at indices 6 and 7 of each string as integers and returns true
	 * when they differ. Example: "abcdef07" and "zzzzzz07" both give 7, so the result is false. A
	 * shorter string throws StringIndexOutOfBoundsException, and non-digits throw
	 * NumberFormatException.
	 */
	public boolean cpmpare(String date1, String date2) {
		String day1 = date1.substring(6, 8);
		String day2 = date2.substring(6, 8);
		int d1 = Integer.parseInt(day1);
		int d2 = Integer.parseInt(day2);
		if (d1 == d2) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Has one OK button whose callbacks do nothing, so the dialog only shows information.
	 */
	protected final void showConfirmDialog(String title, String message) {
		showAlertDialog(false, title, message, new String[]{getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
			
			@Override
			public void positiveButtonClick() {
				
			}
			
			@Override
			public void neutralButtonClick() {
				
			}
			
			@Override
			public void negativeButtonClick() {
				
			}
		});
	}

	/**
	 * The listed error codes end the session: the push alias is deleted, the badge is cleared and
	 * IM is logged out, then the server message is shown with a button that calls relogin. Any
	 * other code shows result.msg, or the localized text when httpCode is 500. needFinish picks a
	 * dialog that closes the activity; otherwise a plain dialog titled errorHint is shown.
	 */
	protected void dealErrorMsg(String errorHint, RequestBaseResult result, boolean needFinish) {
		switch (result.error) {
			case 100001:
			case 100008:
			case 100013:
			case 100005:
			case 100000:
				JPushInterface.deleteAlias(BaseFragmentActivity.this, 1);
				new BadgeUtils(BaseFragmentActivity.this).clearBadgeCount();
				if (GlobalPamas.COMPANY.equals("1")){

				} else {

				}
				// IM logout and the dialog are wrapped separately, so a failed logout still lets
				// the prompt appear.
				try {
					IMManager.getInstance().imLogout(Constants.loginInfo.userName, true);// 登出IM
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					showAlertDialog(false, getString(R.string.text_tishi), result.msg, new String[] { getString(R.string.text_ok) },
							new CustomAlertDialog.DialogButtonClickListener() {
								@Override
								public void positiveButtonClick() {
									relogin();
								}

								@Override
								public void neutralButtonClick() {
								}

								@Override
								public void negativeButtonClick() {
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				switch (result.httpCode) {
					// Only 500 is replaced; every other HTTP code keeps the server's message.
					case 500:
						result.msg = getApplicationContext().getString(R.string.text_httpCode_500);
						break;
				}
				if (!TextUtils.isEmpty(errorHint)) {
					String msg = result.msg;
					if (needFinish) {
						showConfirmFinishDialog(msg);
					} else {
						showConfirmDialog(errorHint, msg);
					}
				} else {
					String msg = result.msg;
					if (needFinish) {
						showConfirmFinishDialog(msg);
					} else {
						showConfirmDialog(errorHint, msg);
					}
				}
				break;
		}
	}

    /**
     * Sets the logout flag first, so every open screen with isNeedLogin finishes on its next
     * onResume. It then clears the stored credentials and opens LoginActivity.
     */
    public void relogin() {
        saveData("sp_is_login_out", true);
        LoginDao loginDao = new LoginDao(this);
        LoginInfo info = loginDao.getCurrentUser();
        clearLoginInfo(info);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Blanks the token and cookie fields, marks the user as not current, saves the record through
     * LoginDao and points Constants.loginInfo at it. A null user leaves everything unchanged.
     */
    private void clearLoginInfo(LoginInfo info) {
		if (info != null) {
			info.isCurrentUser = 0;
			info.token = "";
			info.tokenExpire = "";
			info.cookie = "";
			info.cookieExpire = "";
			LoginDao loginDao = new LoginDao(this);
			loginDao.update(info);
			Constants.loginInfo = info;
		}
	}

	/**
	 * Uses the platform AlertDialog instead of CustomAlertDialog, so createAlertDialog's
	 * non-cancelable setting does not apply.
	 */
	protected final void showListDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).create().show();
	}

	protected final CustomAlertDialog showWaitDialog() {
		return showWaitDialog(getString(R.string.text_msg_loading));
	}

	protected final CustomAlertDialog showWaitDialog(String msg) {
		// Builds a new dialog on each call and overwrites waitDialog. The isFinishing check keeps
		// a window from being shown on an activity that is closing.
		waitDialog = createAlertDialog(true, "", msg, null, null).createDialog();
		if (!isFinishing() && !waitDialog.isShowing()) {
			waitDialog.show();
		}
		return waitDialog;
	}

	protected final CustomAlertDialog showWaitDialog(final DialogInterface.OnClickListener listener) {
		return showWaitDialog(getString(R.string.text_msg_loading), listener);
	}

	protected final CustomAlertDialog showWaitDialog(String msg, final DialogInterface.OnClickListener listener) {
		// The single Cancel button reports to listener as a click with which 0, on whatever
		// waitDialog holds at the time of the click.
		waitDialog = createAlertDialog(true, "", msg, new String[] { getString(R.string.text_cancel) }, new CustomAlertDialog.DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {
				if (listener != null) {
					listener.onClick(waitDialog, 0);
				}
			}

			@Override
			public void neutralButtonClick() {
			}

			@Override
			public void negativeButtonClick() {
			}
		}).createDialog();
		if (!isFinishing() && !waitDialog.isShowing()) {
			waitDialog.show();
		}
		return waitDialog;
	}

	/**
	 * 是否显示旋转的progressbar
	 */
	protected final CustomAlertDialog showWaitDialog(boolean isLoading, String msg, final DialogInterface.OnClickListener listener) {
		// Same as the two-argument version, but isLoading lets the caller turn off the spinning
		// indicator.
		waitDialog = createAlertDialog(isLoading, "", msg, new String[] { getString(R.string.text_cancel) }, new CustomAlertDialog.DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {
				if (listener != null) {
					listener.onClick(waitDialog, 0);
				}
			}

			@Override
			public void neutralButtonClick() {
			}

			@Override
			public void negativeButtonClick() {
			}
		}).createDialog();
		if (!isFinishing() && !waitDialog.isShowing()) {
			waitDialog.show();
		}
		return waitDialog;
	}

	protected final void dismissDialog() {
		// Does nothing when no wait dialog exists, when it is already closed or when the activity
		// is finishing.
		if (waitDialog != null && waitDialog.isShowing() && !isFinishing()) {
			waitDialog.dismiss();
		}
	}

	public final void showConfirmDialog(String message) {
		showAlertDialog(false, null, message, new String[] { getString(R.string.text_ok) }, new CustomAlertDialog.DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {

			}

			@Override
			public void neutralButtonClick() {

			}

			@Override
			public void negativeButtonClick() {

			}
		});
	}

	protected final void showConfirmCallDialog(String message) {
		showAlertDialog(false, null, message, new String[] { getString(R.string.text_cancel), getString(R.string.text_ok) }, new CustomAlertDialog.DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {

			}

			@Override
			public void neutralButtonClick() {

			}

			@Override
			public void negativeButtonClick() {

			}
		});
	}

	/**
	 * OK closes the activity through finish.
	 */
	protected final void showConfirmFinishDialog(String message) {
		showAlertDialog(false, null, message, new String[] { getString(R.string.text_ok) }, new CustomAlertDialog.DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {
				finish();
			}

			@Override
			public void neutralButtonClick() {

			}

			@Override
			public void negativeButtonClick() {

			}
		});
	}

	protected final void showExitDialog() {
		// The message is the quit text followed by the app name in angle brackets and a full-width
		// question mark.
		showAlertDialog(false, null, getString(R.string.text_is_quit) + "<" + getString(R.string.app_name2) + ">？", new String[] { getString(R.string.text_cancel), getString(R.string.text_ok) },
				new CustomAlertDialog.DialogButtonClickListener() {

					@Override
					public void positiveButtonClick() {

					}

					@Override
					public void neutralButtonClick() {
						// Resets GlobalPamas selection state to its starting values and fresh
						// empty lists. It then logs out of IM, ignoring any error, and closes
						// every activity the application tracks.
						GlobalPamas.deptID = 0;
						GlobalPamas.changeId = 0;
						GlobalPamas.click_position = -1;
						GlobalPamas.scroll_right_position = 0;

						GlobalPamas.names = null;
						GlobalPamas.ids = null;
						GlobalPamas.userNames = null;

						GlobalPamas.names=new ArrayList<>();//添加人员集合
						GlobalPamas.userNames=new ArrayList<>();//添加人员账号
						GlobalPamas.ids=new ArrayList<>();

						if (GlobalPamas.COMPANY.equals("1")){
						}else {
						}
						try {
							IMManager.getInstance().imLogout(Constants.loginInfo.userName,true);// 登出IM
						} catch (Exception e) {

						}
						app.finishAllActivity();
					}

					@Override
					public void negativeButtonClick() {

					}
				});
	}

	/**
	 * Shows the dialog at once; it is non-cancelable, so only one of its buttons can close it.
	 */
	protected final void showAlertDialog(boolean isLoading, String title, String message, String[] buttonNames, CustomAlertDialog.DialogButtonClickListener listener) {
		createAlertDialog(isLoading, title, message, buttonNames, listener).createDialog().show();
	}

	/**
	 * Every custom dialog is built here with cancelable false. A wait dialog without buttons can
	 * therefore be closed only by dismissDialog.
	 */
	private CustomAlertDialog.Builder createAlertDialog(boolean isLoading, String title, String message, String[] buttonNames, CustomAlertDialog.DialogButtonClickListener listener) {
		final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setIsLoading(isLoading);
		builder.setCancelable(false);
		builder.addButton(buttonNames, listener);
		return builder;
	}

	/**
	 * All preference helpers share the private TAHOE_SP file, the same file onResume writes
	 * badge_num into.
	 */
	public final SharedPreferences getSP() {
		return getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE);
	}

	public final void saveData(String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean result is ignored, as
		// in each saveData overload.
		getSP().edit().putString(key, value).commit();
	}

	public final void saveData(String key, int value) {
		getSP().edit().putInt(key, value).commit();
	}

	public final void saveData(String key, boolean value) {
		getSP().edit().putBoolean(key, value).commit();
	}

	public final void saveData(String key, float value) {
		getSP().edit().putFloat(key, value).commit();
	}

	public final void saveData(String key, long value) {
		getSP().edit().putLong(key, value).commit();
	}

	public final String getSaveStringData(String key, String defValue) {
		return getSP().getString(key, defValue);
	}

	public final int getSaveIntData(String key, int defValue) {
		return getSP().getInt(key, defValue);
	}

	public final boolean getSaveBooleanData(String key, boolean defValue) {
		return getSP().getBoolean(key, defValue);
	}

	public final float getSaveFloatData(String key, float defValue) {
		return getSP().getFloat(key, defValue);
	}

	public final long getSaveLongData(String key, long defValue) {
		return getSP().getLong(key, defValue);
	}

	/**
	 * context is used only to build the intent; the activity that starts LoginActivity and then
	 * finishes is this one.
	 */
	public void quitActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Static, so every instance shares it: the first registered activity to get a sticky event
	 * opens the page, and the others skip that same object.
	 */
	static JumpHtmlViewEvent lastJumpHtmlEvent;

	/**
	 * 打开HtmlViewActivity界面
	 * 
	 * @param event
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onJumpHtmlEvent(JumpHtmlViewEvent event) {
		// Only the first registered activity handles a given event.
		if (event == lastJumpHtmlEvent) {
			return;
		}
		lastJumpHtmlEvent = event;
		Intent it_htmlView = new Intent(getApplicationContext(), HtmlViewActivity.class);
		it_htmlView.putExtra("moduleName", event.moduleName);
		it_htmlView.putExtra("gotoURL", event.url);
		startActivity(it_htmlView);
		// Removing the sticky event keeps activities that register later from receiving it again.
		EventBus.getDefault().removeStickyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; removeActivity repeats what finish already did.
		EventBus.getDefault().unregister(this);
		app.removeActivity(this);
	}

	/**
	 * Downloads GlobalPamas.ALLDOWNLOAD_URL to PATH_ALLZIP_DIR plus zipName on a new thread.
	 * Progress, completion and failure reach mHandler under the Constants message codes, and a
	 * thrown exception is sent as an empty message with what 3.
	 */
	public void downloaderAllzip(final Handler mHandler, final String zipName) {
		new Thread() {
			public void run() {
				try {
					Downloader loader = new Downloader();
					loader.setHandler(mHandler, Constants.WHAT_FILE_LENGTH, Constants.WHAT_UPDATE_PROGRESS, Constants.WHAT_COMPLETE, Constants.WHAT_FAIL);
					loader.download(Constants.PATH_ALLZIP_DIR + zipName, GlobalPamas.ALLDOWNLOAD_URL);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	/**
	 * A successful result is ignored; only errors reach the user, through dealErrorMsg with the
	 * localized prompt title.
	 */
	public void getSettings() {
		SettingLogic sLogic = new SettingLogic() {

			@Override
			public void updateUIBySucess(SettingsResult result) {

			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dealErrorMsg(getString(R.string.text_tishi), result, false);
			}
		};
		sLogic.get();
	}

	public void tabLog(String tab) {
		SettingLogic sLogic = new SettingLogic();
		sLogic.tabLog(tab);
	}

	/**
	 * 权限授权-单个
	 * @param activity
	 * @param permission
	 * @param requestCode
	 */
	public void checkPermission(final Activity activity, String permission, final int requestCode) {
		// The outcome arrives as an EventBus event carrying requestCode rather than as a return
		// value. Callers subscribe to the granted and denied events and match the code.
		AndPermission.with(activity)
				.permission(permission)
				.rationale(mRationale)
				.onGranted(new Action() {
					@Override
					public void onAction(List<String> permissions) {
						EventBus.getDefault().post(new PermissionEventGrantedEvent(requestCode));
					}
				})
				.onDenied(new Action() {
					@Override
					public void onAction(List<String> permissions) {
						EventBus.getDefault().post(new PermissionEventDeniedEvent(requestCode));
					}
				}).start();
	}

	/**
	 * 权限授权-多个
	 * @param activity
	 * @param permission
	 * @param requestCode
	 */
	public void checkPermissions(final Activity activity, String[] permission, final int requestCode) {
		// Unlike checkPermission, no rationale handler is set here.
		AndPermission.with(activity)
				.permission(permission)
				.onGranted(new Action() {
					@Override
					public void onAction(List<String> permissions) {
						EventBus.getDefault().post(new PermissionEventGrantedEvent(requestCode));
					}
				})
				.onDenied(new Action() {
					@Override
					public void onAction(List<String> permissions) {
						EventBus.getDefault().post(new PermissionEventDeniedEvent(requestCode));
					}
				}).start();
	}

	/**
	 * Rationale支持，不显示对话框，直接继续申请。
	 */
	private Rationale mRationale = new Rationale() {
		@Override
		public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
			// Continues the request at once, so the user sees no explanation dialog before the
			// system prompt.
			executor.execute();// 继续申请
		}
	};
}
