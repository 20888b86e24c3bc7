/*
 * Runs the IM login screen. initialize fills in the saved account and registers a receiver for
 * IMManager's login broadcast. signup checks input and network, shows a blocking progress dialog
 * and starts the login through IMManager. The receiver acts only while that dialog exists: on
 * success it saves the login and opens the main screen, and otherwise it shows the result message.
 * onDestroy needs initialize to have run, because it unregisters the receiver.
 */
package com.ralnozo.ecloud.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.NetworkUtil;
import com.ralnozo.ecloud.communication.Result;
import com.ralnozo.ecloud.im.fragment.MainFragmentActivity;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.model.LoginInfo;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.ui.LoginScreen;

/**
 * IM login screen: fills in the last account, logs in through IMManager and waits for its result
 * broadcast (extra "code", 0 on success).
 */
public class LoginController {

	private Context context;
	private LoginScreen screen;
	private ProgressDialog progressDialog;
	private String username;
	private String password;

	public LoginController(Context context, LoginScreen screen) {
		this.context = context;
		this.screen = screen;
	}

	/**
	 * The last login was loaded into ECloudApp when the app started; the password is filled in only
	 * when the user chose to save it.
	 */
	public void initialize() {
		LoginInfo loginInfo = ECloudApp.i().getLoginInfo();
		// No saved login name leaves the field as the layout set it.
		if (!TextUtils.isEmpty(loginInfo.getLoginName())) {
			screen.setUsername(loginInfo.getLoginName());
		}
		if (loginInfo.getSaveFlag() == 1 && !TextUtils.isEmpty(loginInfo.getLoginPassword())) {
			screen.setPassword(loginInfo.getLoginPassword());
			screen.setSavePassword(true);
		}
		// Registered here and unregistered in onDestroy, so the two must be paired.
		context.registerReceiver(loginReceiver, new IntentFilter(IMManager.INTENT_ACTION_IMLOGIN));
	}

	public void signup() {
		// The user name is trimmed but the password is used as typed.
		username = screen.getUsername().trim();
		password = screen.getPassword();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(context, R.string.login_et_user, Toast.LENGTH_SHORT).show();
			screen.setUserNameEditFocus();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(context, R.string.login_et_pwd, Toast.LENGTH_SHORT).show();
			screen.setPasswordEditFocus();
			return;
		}
		if (NetworkUtil.NONE.equals(NetworkUtil.isNetworkAvailable())) {
			Toast.makeText(context, R.string.text_ERROR_NETWORK, Toast.LENGTH_SHORT).show();
			return;
		}
		// Indeterminate and not cancelable, so the user waits for the broadcast.
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.login_dia_loading), true, false);
		// The result comes back asynchronously through loginReceiver.
		IMManager.getInstance().initIMManager(context.getApplicationContext(), username, password,
				MainFragmentActivity.class);
	}

	public void onDestroy() {
		context.unregisterReceiver(loginReceiver);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no login started from this screen is ignored.
			if (progressDialog == null) {
				return;
			}
			progressDialog.dismiss();
			progressDialog = null;
			// A missing code counts as RESULT_UNKNOWN, which is not success.
			int code = intent.getIntExtra("code", Result.RESULT_UNKNOWN);
			if (code == Result.RESULT_SUCCESS) {
				LoginInfo loginInfo = ECloudApp.i().getLoginInfo();
				boolean save = screen.isSavePassword();
				// The save choice is read when the result arrives, not when the login started.
				loginInfo.setSaveFlag(save ? 1 : 0);
				OrganizationDAO.getInstance().SaveLoginInfo(loginInfo.getUserid(), loginInfo.getUsercode(),
						loginInfo.getCompanyid(), username, password, save);
				// The outer context is used because the parameter shadows it.
				LoginController.this.context.startActivity(
						new Intent(LoginController.this.context, MainFragmentActivity.class));
				// Closes the login screen only when it is an Activity, so Back does not return to
				// it.
				if (LoginController.this.context instanceof Activity) {
					((Activity) LoginController.this.context).finish();
				}
			} else {
				String message = Result.ResultMessage.get(code);
				// Codes without a message fall back to the RESULT_UNKNOWN text.
				Toast.makeText(LoginController.this.context,
						message == null ? Result.ResultMessage.get(Result.RESULT_UNKNOWN) : message,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
