/*
 * Gives the app's screens shared startup, dialogs, preference storage and logout handling, built
 * on Activity. onCreate applies the stored language, registers the activity with the application
 * and with EventBus, and restores the static login info saved by onSaveInstanceState. The dialog
 * helpers all build a non-cancelable CustomAlertDialog through createAlertDialog, and the wait and
 * two-button confirm variants store it in waitDialog, which dismissDialog later closes. When
 * dealErrorMsg sees a session error it calls relogin, which sets the sp_is_login_out preference;
 * onResume reads that flag to close screens whose isNeedLogin is true. Permission results, and
 * requests to open a web page, travel as EventBus events.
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
import android.support.annotation.NonNull;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.priderix.android.DBmodel.LoginInfo;
import com.priderix.android.Logic.LogoutLogic;
import com.priderix.android.Logic.SendDeviceTokenLogic;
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
import com.priderix.android.model.response.ZoomMeetingResult;
import com.priderix.android.utility.BadgeUtils;
import com.priderix.android.utility.Constants;
import com.priderix.android.utility.Downloader;
import com.priderix.android.utility.Log;
import com.priderix.android.view.CustomAlertDialog;
import com.priderix.android.view.CustomAlertDialog.DialogButtonClickListener;
import com.priderix.android.view.CustomAlertDialog.DialogETButtonClickListener;
import com.ralnozo.ecloud.manager.IMManager;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {
	/**
	 * Log tag used by the meeting and submit helpers; it stays "BaseActivity" in subclasses too.
	 */
	public final String TAG = "BaseActivity";
	public TahoeMOAApplication app;
	public CustomAlertDialog waitDialog;
	public LinearLayout btn_back;
	private ImageView btn_right;
	public TextView tv_title;
	public TextView tv_right;
	private TextView tv_left;
	/**
	 * Together with preClickTime, remembers the last click that isDoubleClick accepted, so a quick
	 * repeat tap on the same view can be ignored.
	 */
	private int preClickViewId;
	private long preClickTime = 0;
	/**判断是否需要退出登录，默认需要**/
	protected  boolean isNeedLogin = true;

	
	/**
	 * Order matters here: requestWindowFeature must run before any content view is set, and the
	 * locale is applied before subclasses inflate layouts, so their strings come from the chosen
	 * language.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建缓存文件夹
		File allzip= new File(Constants.PATH_ALLZIP_DIR);
		// Creates the folder that downloaderAllzip writes into; mkdirs simply returns false if the
		// folder already exists.
		allzip.mkdirs();
		requestWindowFeature(Window.FEATURE_NO_TITLE);			
		// 设置语言
		setLanguage();
		// Taken before addActivity so that finish and onDestroy can later remove this same
		// instance from the application's list.
		app = TahoeMOAApplication.applicationContext;
		app.addActivity(this);
		// After a state restore, the static Constants.loginInfo may have been reset, so it is
		// refilled from the copy that onSaveInstanceState stored under "loginInfo".
		if (savedInstanceState != null) {
			LoginInfo loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
			Constants.loginInfo = loginInfo;
		}

		
        // Refreshes the shared network error texts from resources, so they follow the locale that
        // setLanguage has just applied.
        GlobalPamas.HTTP_ERROR_NETWORK = getString(R.string.text_ERROR_NETWORK);
        GlobalPamas.HTTP_ERROR_SERVER_RETURN = getString(R.string.text_ERROR_SERVER_RETURN);
         // Registration is what lets the sticky onJumpHtmlEvent subscriber receive events;
         // onDestroy unregisters it again.
         EventBus.getDefault().register(this);
	}


	/**
	 * 条转ZOOM会议
	 * 
	 * @param uri
	 */
	public void zoomMeeting(Uri uri) {
		// The uri carries action, id and, for starting, uid and token as query parameters; the
		// display name comes from the contact record of the current user.
		String action = uri.getQueryParameter("action");
		String meetingID = uri.getQueryParameter("id");
		ContactDao cDao = new ContactDao(getApplicationContext());
		String userName = cDao.queryUserIdData(Constants.loginInfo.userID).all_name;
		Log.log(TAG, "ZOOM会议action=" + action + ",id=" + meetingID+",userName="+userName);
		// Only the exact value "start" leads to startMeeting with the uid and token from the uri;
		// any other action joins the meeting as a participant with no password.
		if (action.equals("start")) {// 创建并参加会议
			String uID = uri.getQueryParameter("uid");
			String token = uri.getQueryParameter("token");
			startMeeting(uID, token, meetingID, userName, "");
		} else {// 参会
			joinMeeting(meetingID, userName, "", "");
		}
	}
	

	/**
	 * 开始会议
	 * @param userID
	 * @param zoomToken
	 * @param meetingNo
	 * @param userName
	 * @param meetingTitle 
	 */
    public void startMeeting(String userID,String zoomToken,String meetingNo,String userName,String meetingTitle){
    	
    }
    
    /**
     * 进入会议
     * @param meetingNo
     * @param userName
     * @param meetingPassword
     * @param meetingTitle
     */
    public void joinMeeting(String meetingNo,String userName,String meetingPassword,String meetingTitle){
        // as BaseFragmentActivity.joinMeeting: the SDK joins only once it is authorised
        meeting.confcloud.cn.bizaudiosdk.BizVideoService video = meeting.confcloud.cn.bizaudiosdk.BizVideoService.getInstance(getApplicationContext());
        // The join is attempted only when BizVideoService reports a successful authorisation;
        // otherwise the user sees a short toast.
        if (video.isAutoSuccess()) {
            video.joinMeeting(userName, meetingNo, "", "");
        } else {
            Toast.makeText(this, "认证失败", Toast.LENGTH_SHORT).show();
        }
    }
    
	
	/**
	 * 创建会议
	 * 
	 * @param userNames
	 */
	public void createMeeting(List<String> userNames) {
		// Joins the names with commas and no trailing separator, e.g. ["a","b","c"] gives "a,b,c";
		// an empty list gives "".
		StringBuffer attend = new StringBuffer();
        for(int i=0; i<userNames.size(); i++){
        	attend.append(userNames.get(i));
        	if(i != userNames.size()-1){
        		attend.append(",");
        	}
        }
		// The wait dialog is stored in waitDialog, so both callbacks below can close it with
		// dismissDialog before showing their own dialog.
		showWaitDialog(getApplicationContext().getString(R.string.zoom_createing));
		// An anonymous subclass receives the server result; on success it asks whether to start
		// now, and on error it hands the result to dealErrorMsg without finishing.
		ZoomMeetingLogic logic = new ZoomMeetingLogic() {

			@Override
			public void createMeetingSucess(final ZoomMeetingResult response) {
				super.createMeetingSucess(response);
				dismissDialog();
            	
            	// The callbacks pair the "later" label with positiveButtonClick (toast and close)
            	// and the OK label with neutralButtonClick (start the meeting with the returned
            	// uid, token and meeting id, then close).
            	showAlertDialog(false, "", getApplicationContext().getString(R.string.zoom_isJoin), 
            			new String[] { getApplicationContext().getString(R.string.zoom_Later),getApplicationContext().getString(R.string.zoom_OK)},
            			new DialogButtonClickListener() {
        					@Override
        					public void positiveButtonClick() {
        						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.toast_zoom_Later), Toast.LENGTH_SHORT).show();
        						finish();
        					}

        					@Override
        					public void neutralButtonClick() {
        						ContactDao cDao = new ContactDao(getApplicationContext());
        						String userName = cDao.queryUserIdData(Constants.loginInfo.userID).all_name;
        						startMeeting(response.uid, response.token, response.meeting_id, userName,"");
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
				dealErrorMsg("", result, false);
			}

		};
		// The organiser is the login userName, and attend is the comma-joined list built above.
		logic.createMeeting(Constants.loginInfo.userName, attend.toString());
	}

	// 设置语言
	private void setLanguage() {
		Resources resource = getResources(); // 获得res资源对象
		Configuration config = resource.getConfiguration(); // 获得设置对象

		// The stored "Language" value chooses the locale: 0 follows the system, 1 (also the
		// default when nothing is stored) forces simplified Chinese, and 2 forces English;
		// GlobalPamas.language records 1 for English and 0 otherwise.
		int language = getSaveIntData("Language", 1);
		switch (language) {
		case 0:
			// In system mode, a system language containing "en" gives GlobalPamas.language 1;
			// anything else counts as Chinese (0).
			Locale locale = getResources().getConfiguration().locale;
			if (locale.getLanguage().contains("en")) {
				GlobalPamas.language = 1;
			} else {
				GlobalPamas.language = 0;
			}
			config.locale = Locale.getDefault();
			break;
		case 1:
			config.locale = Locale.CHINA;
			GlobalPamas.language = 0;
			break;
		case 2:
			config.locale = Locale.ENGLISH;
			GlobalPamas.language = 1;
			break;
		default:
			break;
		}
		// Updating the base context's resources changes what getString and later inflation return
		// for this process. Any stored value other than 0–2 leaves the configuration as it was.
		getBaseContext().getResources().updateConfiguration(config, null);

	}

	/**
	 * Puts the static login info into the bundle so onCreate can restore it if the activity is
	 * rebuilt.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("loginInfo", Constants.loginInfo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Besides closing the activity, finish removes it from the application's list; onDestroy
	 * performs the same removal again.
	 */
	@Override
	public void finish() {
		super.finish();
		app.removeActivity(this);
	}

	

	/**
	 * 记录统计日志
	 * 
	 * @param tab
	 */
	public void tabLog(String tab) {
		// Hands the tab name to SettingLogic for usage logging; no result comes back.
		SettingLogic sLogic = new SettingLogic();
		sLogic.tabLog(tab);
	}

	/**
	 * Screens with isNeedLogin left true close themselves on resume once relogin has set
	 * sp_is_login_out. The rest of the method still runs for them.
	 */
	@Override
	@SuppressLint("ApplySharedPref")
	protected void onResume() {
		if(isNeedLogin && (this.getSaveBooleanData("sp_is_login_out", false))){
			finish();
		}
		//清除小米通知栏消息和更新tab上未读的消息属性
		MiPushClient.clearNotification(TahoeMOAApplication.getAppContext());
		// Writes the badge counter into the same "TAHOE_SP" file that getSP uses, with a
		// synchronous commit.
		TahoeMOAApplication.getAppContext().getSharedPreferences("TAHOE_SP", Context.MODE_PRIVATE)
		.edit().putInt("badge_num", 0).commit();
		
		// MobclickAgent.onResume here and onPause below report the screen's active period to the
		// analytics library.
		super.onResume();
		
		// 友盟统计
		MobclickAgent.onResume(this);
		
        
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}
		



	/**
	 * 审批提交成功后的跳转(有回退)
	 * 
	 * @param todo 为-1时将 backUrl 返回给上一界面，否则直接结束界面
	 */
	public void oaSubmitSuccess(String oUrl,final String backUrl,int todo) {
		Log.log(TAG, "我是判段url包含oasubmitsuccess成功了");
		// Any value other than -1 sets result code 2 at once and then shows a dialog that closes
		// the screen when confirmed.
		if(todo!=-1){
			setResult(2);
            showConfirmFinishDialog(getApplicationContext().getString(R.string.text_oa_submitsuccess));
        }else{
            showAlertDialog(false, null, getApplicationContext().getString(R.string.text_oa_submitsuccess), new String[] { getApplicationContext().getString(R.string.text_ok) },
                    new DialogButtonClickListener() {

                        @Override
                        public void positiveButtonClick() {
                            Intent intent = new Intent();
                            intent.putExtra("current", backUrl);
                            setResult(2, intent);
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


	}

	/**
	 * 拨打电话
	 * 
	 * @param oUrl 形如 tel/号码
	 */
	public void phoneCall(String oUrl) {
		// Keeps the part after the last "/" and strips dashes, e.g. "tel/010-1234" becomes
		// "0101234"; with no "/", the whole string is used.
		final String tel = oUrl.substring(oUrl.lastIndexOf("/") + 1).replace("-", "");
		
		
		// The callbacks pair cancel with positiveButtonClick, which does nothing, and OK with
		// neutralButtonClick, which dials.
		showAlertDialog(false, null, getApplicationContext().getString(R.string.text_boda)+":" +tel, new String[] { getApplicationContext().getString(R.string.text_cancel), getApplicationContext().getString(R.string.text_ok)},
				new DialogButtonClickListener() {

					@Override
					public void positiveButtonClick() {
						
					}

					@Override
					public void neutralButtonClick() {
						gotoCALL(tel);
					}

					@Override
					public void negativeButtonClick() {
						
					}
				});
		


	}

	/**
	 * Ignores null or blank input, trims the text, and moves the cursor to the end so typing
	 * continues after the filled-in value.
	 */
	protected void setEditText(EditText editText, String s) {
		if (s != null) {
			String s1 = s.trim();
			if (!"".equals(s1)) {
				editText.setText(s1);
				CharSequence text = editText.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		}
	}

	/**
	 * Server error codes in the session-error group clear the push alias and app badge, then force
	 * a new login once the user presses OK. Any other code shows result.msg in a confirm dialog,
	 * with errorHint as the title.
	 */
	protected void dealErrorMsg(String errorHint, RequestBaseResult result, boolean needFinish) {
		switch (result.error) {
		// 登录状态失效，需要重新登录
		case 100000:
		case 100001:
		case 100005:
		case 100008:
		case 100013:
			// Push alias and badge are cleared as soon as the error arrives, before the user
			// answers the dialog.
			JPushInterface.deleteAlias(this, 1);
			new BadgeUtils(this).clearBadgeCount();
			try {
				showAlertDialog(false, getString(R.string.text_tishi), result.msg, new String[] { getString(R.string.text_ok) },
						new DialogButtonClickListener() {
							@Override
							public void positiveButtonClick() {

								if (!GlobalPamas.COMPANY.equals("1")) {
								}
								// Any exception from the IM logout is swallowed, so relogin still
								// runs.
								try{
									IMManager.getInstance().imLogout(Constants.loginInfo.userName,true);
								}catch (Exception e){}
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
			// An HTTP 500 replaces the server message with the app's own text before it is
			// displayed.
			switch (result.httpCode) {
			case 500:
				result.msg = getApplicationContext().getString(R.string.text_httpCode_500);
				break;

			default:
				break;
			}
			// needFinish picks the dialog: true closes the screen on OK, and false keeps it open
			// and shows errorHint as the title.
			if (!TextUtils.isEmpty(errorHint)) {
				if (needFinish) {
					showConfirmFinishDialog(result.msg);
				} else {
					showConfirmDialog(errorHint, result.msg);
				}
			} else {
				if (needFinish) {
					showConfirmFinishDialog(result.msg);
				} else {
					showConfirmDialog(errorHint, result.msg);
				}

			}

			break;
		}
	}

	/**
	 * All the head helpers look up views by id in the current layout, so they must be called after
	 * the content view containing the header is set.
	 */
	public void setHeadTitle(String title) {
		tv_title = (TextView) findViewById(R.id.head_tv_title);
		tv_title.setText(title);
	}

	/**
	 * The back area becomes visible and simply finishes the screen without setting a result.
	 */
	public void setHeadBackBtn() {
		btn_back = (LinearLayout) findViewById(R.id.head_bt_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Same as setHeadBackBtn, but it sets the given result code before finishing, so the caller's
	 * onActivityResult can tell how the screen was left.
	 */
	public void setHeadBackBtn(final int result) {
		btn_back = (LinearLayout) findViewById(R.id.head_bt_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				setResult(result);
				finish();
			}
		});
	}

	public void setHeadLeft(String leftText) {
		tv_left = (TextView) findViewById(R.id.head_tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText(leftText);
	}

	public void setHeadRightBtn() {
		btn_right = (ImageView) findViewById(R.id.head_bt_right);
		btn_right.setVisibility(View.VISIBLE);
	}

	public void setHeadRightText(String rightText) {
		tv_right = (TextView) findViewById(R.id.head_tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(rightText);
	}

	/**
	 * Subclasses override onClick(int); this entry point drops a second click on the same view
	 * that comes within 500 ms.
	 */
	public void onClick(View v) {
		int vId = v.getId();

		if (!isDoubleClick(vId)) {
			onClick(vId);
		}
	}

	protected void onClick(int vId) {
	}

	/**
	 * Example: view 5 clicked at t=1000 is accepted; at t=1300 it is rejected (300 < 500) and the
	 * stored time stays 1000; at t=1600 it is accepted again (600 ≥ 500). A click on a different
	 * view is always accepted.
	 */
	protected final boolean isDoubleClick(int clickViewId) {
		long curTime = System.currentTimeMillis();
		if ((preClickViewId == clickViewId) && ((curTime - preClickTime) < 500)) {
			return true;
		}
		// The time and view id are updated only for accepted clicks, so the 500 ms window counts
		// from the last click that passed.
		preClickTime = curTime;
		preClickViewId = clickViewId;
		return false;
	}

	protected final void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// When no view has focus, getCurrentFocus returns null; the resulting exception is
			// caught and printed, and nothing else happens.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 拨打电话
	 * 
	 * @param number
	 */
	@SuppressLint("MissingPermission")
    public void gotoCALL(String number) {
		// ACTION_CALL dials at once and needs the CALL_PHONE permission at run time; the
		// annotation only silences the lint check.
		Intent intent = new Intent(Intent.ACTION_CALL);//无需用户点击就开始拨打
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}

	/**
	 * 发短信
	 * 
	 * @param number
	 */
	protected void gotoSMS(String number) {
		// ACTION_SENDTO with an smsto: uri opens a messaging app with the recipient filled in; the
		// two-argument version also pre-fills the body.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + number));
		startActivity(intent);
	}

	/**
	 * 发短信
	 * 
	 * @param number
	 * @param boby
	 */
	protected void gotoSMS(String number, String boby) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", boby);
		startActivity(intent);
	}

	/**
	 * 发彩信
	 * 
	 * @param number
	 * @param boby
	 * @param subject
	 * @param uri
	 */
	protected void gotoMMS(String number, String subject, String boby, Uri uri) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra("address", number);
		it.putExtra("compose_mode", false);
		it.putExtra("exit_on_sent", true);
		it.putExtra("subject", subject);
		it.putExtra("sms_body", boby);
		it.putExtra(Intent.EXTRA_STREAM, uri);
		it.setType("image/*");
		startActivity(it);
	}

	/**
	 * Uses the platform AlertDialog rather than CustomAlertDialog; the listener receives the index
	 * of the tapped item.
	 */
	protected final void showListDialog(String title, String[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).create().show();
	}

	/**
	 * Falls back to the localized loading text.
	 */
	protected final CustomAlertDialog showWaitDialog() {
		return showWaitDialog(getApplicationContext().getString(R.string.text_loading));
	}

	/**
	 * Shows a loading-style dialog that cannot be cancelled and stores it in waitDialog, replacing
	 * any earlier reference, so dismissDialog only reaches the latest one.
	 */
	protected final CustomAlertDialog showWaitDialog(String msg) {
		waitDialog = (CustomAlertDialog) createAlertDialog(true, "", msg, null, null).createDialog();
		// Showing a dialog on a finishing activity would fail, so the dialog is only created in
		// that case and never shown.
		if (!this.isFinishing() && !waitDialog.isShowing()) {
			waitDialog.show();
		}
		return waitDialog;
	}
	
	/**
	 * Like showWaitDialog(String), except the caller chooses whether the dialog uses the loading
	 * style.
	 */
	protected final CustomAlertDialog showWaitDialog(Boolean ban,String msg) {
		waitDialog = (CustomAlertDialog) createAlertDialog(ban, "", msg, null, null).createDialog();
		if (!this.isFinishing() && !waitDialog.isShowing()) {
			waitDialog.show();
		}
		return waitDialog;
	}

	/**
	 * Falls back to the localized loading text.
	 */
	protected final CustomAlertDialog showWaitDialog(final DialogInterface.OnClickListener listener) {
		return showWaitDialog(getApplicationContext().getString(R.string.text_loading), listener);
	}

	/**
	 * Adds one cancel button; pressing it calls the listener with waitDialog and which 0. A null
	 * listener makes the button do nothing here.
	 */
	protected final CustomAlertDialog showWaitDialog(String msg, final DialogInterface.OnClickListener listener) {
		waitDialog = (CustomAlertDialog) createAlertDialog(true, "", msg, new String[] { getApplicationContext().getString(R.string.text_cancel) }, new DialogButtonClickListener() {
			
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
		if (!this.isFinishing() && !waitDialog.isShowing()) {
			waitDialog.show();
		}
		return waitDialog;
	}

	/**
	 * Closes only the dialog held in waitDialog, and does nothing while the activity is finishing
	 * or when no dialog is showing.
	 */
	protected final void dismissDialog() {
		if (waitDialog != null && waitDialog.isShowing() && !this.isFinishing()) {
			waitDialog.dismiss();
		}
	}

	/**
	 * Single OK button with title and message; every callback is empty.
	 */
	protected final void showConfirmDialog(String title, String message) {
		showAlertDialog(false, title, message, new String[] { getApplicationContext().getString(R.string.text_ok) }, new DialogButtonClickListener() {
			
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
	 * Cancel/OK confirmation with a fixed title; only OK, routed through neutralButtonClick, calls
	 * the listener. It is also stored in waitDialog, so dismissDialog can close it.
	 */
	protected final CustomAlertDialog showConfirmDialog(String msg, final DialogInterface.OnClickListener listener) {
		waitDialog = (CustomAlertDialog) createAlertDialog(false, getApplicationContext().getString(R.string.text_tishi), msg, new String[] { getApplicationContext().getString(R.string.text_cancel), getApplicationContext().getString(R.string.text_ok) },
				new DialogButtonClickListener() {
					
					@Override
					public void positiveButtonClick() {
						
					}
					
					@Override
					public void neutralButtonClick() {
						if (listener != null) {
							listener.onClick(waitDialog, 0);
						}
					}
					
					@Override
					public void negativeButtonClick() {
						
					}
				}).createDialog();
		if (!this.isFinishing() && !waitDialog.isShowing()) {
			waitDialog.show();
		}
		return waitDialog;
	}

	/**
	 * 拨号提醒
	 * 
	 * @param message
	 */
	protected final void showConfirmCallDialog(String message) {
		// None of the callbacks acts, so the dialog only displays the message.
		showAlertDialog(false, null, message, new String[] { getApplicationContext().getString(R.string.text_cancel), getApplicationContext().getString(R.string.text_ok) },
				new DialogButtonClickListener() {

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
	 * 显示提示框，并在点击时退出界面
	 * 
	 * @param message
	 */
	protected final void showConfirmFinishDialog(String message) {
		// Single OK button that finishes the screen without setting a result.
		showAlertDialog(false, null, message, new String[] { getApplicationContext().getString(R.string.text_ok) }, new DialogButtonClickListener() {
			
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
	
	/**
	 * 显示提示框，并在点击跳转
	 * 
	 * @param message
	 */
	protected final void showConfirmFinishDialog(final int code,String message,final Context context) {
		// With code -1, OK calls toMainOrLogin only when the given context is a SplashActivity,
		// and does nothing for other contexts; any other code finishes this screen.
		showAlertDialog(false, null, message, new String[] { getApplicationContext().getString(R.string.text_ok) }, new DialogButtonClickListener() {
			
			@Override
			public void positiveButtonClick() {
				// 跳转到登录界面
				if(code==-1){
					if(context instanceof SplashActivity){
						((SplashActivity)context).toMainOrLogin();
					}
					
				}else{
					finish();
				}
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
	 * 显示提示框，并在点击时退出界面
	 * 
	 * @param message
	 * @param resultCode
	 */
	protected final void showConfirmFinishDialog(String message, final int resultCode) {
		// Sets resultCode before finishing, so the previous screen learns the outcome.
		showAlertDialog(false, null, message, new String[] { getApplicationContext().getString(R.string.text_ok) }, new DialogButtonClickListener() {
			
			@Override
			public void positiveButtonClick() {
				setResult(resultCode);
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

	/**
	 * Single OK button with no title; every callback is empty.
	 */
	protected final void showConfirmDialog(String message) {
		showAlertDialog(false, null, message, new String[] { getApplicationContext().getString(R.string.text_ok) }, new DialogButtonClickListener() {
			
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
	 * The question reads the quit text followed by the app name in angle brackets. On OK it logs
	 * out of IM, printing and otherwise ignoring any error, then runs onBackPressed.
	 */
	protected final void showExitDialog() {
		showAlertDialog(false, null, getString(R.string.text_is_quit)+"<" + getString(R.string.app_name) + ">？",
				new String[] { getString(R.string.text_cancel), getString(R.string.text_ok) }, new DialogButtonClickListener() {

					@Override
					public void positiveButtonClick() {

					}

					@Override
					public void neutralButtonClick() {
						if (!GlobalPamas.COMPANY.equals("1")) {
							
						}
						try{
							IMManager.getInstance().imLogout(Constants.loginInfo.userName,true);
						}catch (Exception e){
							e.printStackTrace();
						}

						onBackPressed();
					
						
					}

					@Override
					public void negativeButtonClick() {

					}
				});
		
	}

	/**
	 * Builds the dialog through createAlertDialog and shows it unless the activity is finishing;
	 * the dialog is not kept in waitDialog.
	 */
	protected final void showAlertDialog(boolean isLoading, String title, String message, String[] buttonNames, final DialogButtonClickListener listener) {
		CustomAlertDialog dialog = createAlertDialog(isLoading, title, message, buttonNames, listener).createDialog();
		if (!this.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Every dialog made here is non-cancelable, so only its buttons close it; a null button list,
	 * as the wait dialogs pass, is handed to the builder unchanged.
	 */
	private CustomAlertDialog.Builder createAlertDialog(boolean isLoading, String title, String message, String[] buttonNames, final DialogButtonClickListener listener) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);

		builder.setIsLoading(isLoading);
		builder.setCancelable(false);
		builder.addButton(buttonNames, listener);
		
		return builder;
	}

	/**
	 * Same steps as showAlertDialog, but uses addETButton so the listener can receive input when
	 * isET is true.
	 */
	protected final void createETAlertDialog(boolean isLoading,boolean isET,String title, String message, String[] buttonNames, final DialogETButtonClickListener listener) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		
		builder.setIsLoading(isLoading);
		builder.setCancelable(false);
		builder.addETButton(isET,buttonNames, listener);
		CustomAlertDialog dialog = builder.createDialog();
		if (!this.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * All save and get helpers share this private preferences file, which is also the file
	 * onResume writes the badge count into.
	 */
	public final SharedPreferences getSP() {
		return getSharedPreferences("TAHOE_SP", MODE_PRIVATE);
	}

	/**
	 * Uses commit, so the write is synchronous and finished before the method returns.
	 */
	public final void saveData(String key, String value) {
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


    /**
     * Each getter returns defaultValue when the key is missing.
     */
    public final String getSaveStringData(String key, String defaultValue) {
       return getSP().getString(key, defaultValue);
    }

    public final int getSaveIntData(String key, int defaultValue) {
        return getSP().getInt(key, defaultValue);
    }

    public final boolean getSaveBooleanData(String key, boolean defaultValue) {
        return getSP().getBoolean(key, defaultValue);
    }

    public final float getSaveFloatData(String key,float defaultValue) {
        return getSP().getFloat(key, defaultValue);
    }

    public final long getSaveLongData(String key,long defaultValue){
        return getSP().getLong(key, defaultValue);
    }

	/**
	 * 重新登录
	 */
	public void relogin() {
		if (this instanceof LoginActivity) {
			return;
		}
		// The flag makes onResume close any screen that is resumed later with isNeedLogin true.
		saveData("sp_is_login_out", true);
		// Blanks the stored tokens and cookies of the current user, if there is one, and writes
		// them back so the next start does not reuse them.
		LoginDao loginDao = new LoginDao(this);
		LoginInfo info = loginDao.getCurrentUser();
		clearLoginInfo(info);
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		// Login is started before finishAllActivity so the app keeps a screen after the tracked
		// activities are closed.
		app.finishAllActivity();
	}

	/**
	 * Marks the user as no longer current, blanks tokens, cookies and their expiries, persists the
	 * record, and makes the cleared object the static login info. A null user is skipped.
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
	 * 非模拟模式时执行退出逻辑
	 */
	public void userQuit() {
		// When Constants.isMoni is true, no logout request is made.
		if (!Constants.isMoni) {
			LogoutLogic logoutLogic = new LogoutLogic(getBaseContext());
			logoutLogic.userBack();
		}
	}

	/**
	 * Unlike relogin, this neither sets the logout flag nor clears stored credentials; it closes
	 * the wait dialog, opens login and finishes the tracked activities.
	 */
	protected void intentToLogin() {
		dismissDialog();
		Intent intent = new Intent(this, LoginActivity.class);
		// The current user is read, but its value is not used.
		LoginDao loginDao = new LoginDao(this);
		loginDao.getCurrentUser();
		startActivity(intent);
		app.finishAllActivity();
	}

    /**
     * Both callbacks are empty, so the outcome of the send is ignored.
     */
    public void sendDeviceToken() {
        SendDeviceTokenLogic sdtLogic = new SendDeviceTokenLogic() {
            @Override
            public void updateUIBySucess(RequestBaseResult result) {
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
            }
        };
        sdtLogic.send();
    }

	/**
	 * 处理粘性的网页跳转事件
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onJumpHtmlEvent(JumpHtmlViewEvent event) {
		// The event is sticky, so it also reaches activities that register later. While CAN_EVENT
		// is false it stays pending. Only the first registered activity handles a given event, and
		// it is then removed, so the page opens only once.
		if (TahoeMOAApplication.CAN_EVENT) {
			// Identity comparison with the static field shared with BaseFragmentActivity drops an
			// event instance that has already been handled by another screen.
			if (event == BaseFragmentActivity.lastJumpHtmlEvent) {
				return;
			}
			// Recorded before starting the page, so a repeat delivery of the same object returns
			// early above.
			BaseFragmentActivity.lastJumpHtmlEvent = event;
			Intent i = new Intent(getApplicationContext(), HtmlViewActivity.class);
			i.putExtra("moduleName", event.moduleName);
			i.putExtra("gotoURL", event.url);
			startActivity(i);
			// Removing the sticky copy stops screens that register later from receiving it again.
			EventBus.getDefault().removeStickyEvent(event);
		}
	}

	/**
	 * Unregistering from EventBus balances the register call in onCreate; removeActivity repeats
	 * what finish already did.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		app.removeActivity(this);
	}

	/**
	 * Set from the download thread in downloaderAllzip.
	 */
	private Downloader loader;

	/**
	 * Downloads GlobalPamas.ALLDOWNLOAD_URL into the folder created in onCreate under zipName.
	 * Progress, length, completion and failure arrive as messages on mHandler, with the what codes
	 * from Constants.
	 */
	public void downloaderAllzip(final Handler mHandler, final String zipName) {
		new Thread() {
			@Override
			public void run() {
				try {
					loader = new Downloader();
					loader.setHandler(mHandler, Constants.WHAT_FILE_LENGTH, Constants.WHAT_UPDATE_PROGRESS, Constants.WHAT_COMPLETE, Constants.WHAT_FAIL);
					loader.download(Constants.PATH_ALLZIP_DIR + zipName, GlobalPamas.ALLDOWNLOAD_URL);

				} catch (Exception e) {
					// Any exception thrown while setting up or downloading is caught here and sent
					// to the handler as an empty message with what 3.
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	/**
	 * Continues the request at once without showing the user an explanation; only checkPermission
	 * uses it.
	 */
	private Rationale mRationale = new Rationale() {
		@Override
		public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
			executor.execute();
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The outcome goes out as an EventBus event carrying requestCode, so a subscriber must compare
	 * that code to know which request finished.
	 */
	public void checkPermission(Activity activity, String permission, final int requestCode) {
		AndPermission.with(activity).permission(permission).
				rationale(mRationale).
				onGranted(new Action() {
					@Override
					public void onAction(List<String> permissions) {
						EventBus.getDefault().post(new PermissionEventGrantedEvent(requestCode));
					}
				}).
				onDenied(new Action() {
					@Override
					public void onAction(List<String> permissions) {
						EventBus.getDefault().post(new PermissionEventDeniedEvent(requestCode));
					}
				}).start();
	}

	/**
	 * Same as checkPermission for several permissions, but without mRationale, so the library's
	 * default rationale handling applies.
	 */
	public void checkPermissions(Activity activity, String[] permission, final int requestCode) {
		AndPermission.with(activity)
				.permission(permission).
				onGranted(new Action() {
					@Override
					public void onAction(List<String> permissions) {
						EventBus.getDefault().post(new PermissionEventGrantedEvent(requestCode));
					}
				}).
				onDenied(new Action() {
					@Override
					public void onAction(List<String> permissions) {
						EventBus.getDefault().post(new PermissionEventDeniedEvent(requestCode));
					}
				}).start();
	}



}
