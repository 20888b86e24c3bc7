/*
 * initialize registers loginReceiver for IMManager login broadcasts, so it must run before login
 * for the outcome to be seen. destroy unregisters the receiver and closes any open progress
 * dialog. login checks the network, reads the saved credentials and calls IMManager.imLogin. A
 * pending login (result 100) shows a progress dialog, and loginReceiver closes it when the result
 * broadcast arrives, then finishes the screen on success or shows the matching message.
 * progressDialog doubles as the mark that a login started here is still pending.
 */
package com.ralnozo.ecloud.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.communication.NetworkUtil;
import com.ralnozo.ecloud.communication.Result;
import com.ralnozo.ecloud.manager.IMManager;
import com.ralnozo.ecloud.model.LoginInfo;

/**
 * Logs in again with the account of the last successful login, after a disconnect, a kick-out or
 * a disabled account. As a dialog screen (initialize(true)) the screen closes once logged in.
 */
public class ReLoginController {

	private Context context;
	private boolean isDialog;
	private boolean registered = false;
	private ProgressDialog progressDialog;

	public ReLoginController(Context context) {
		this.context = context;
	}

	public void initialize(boolean isDialog) {
		this.isDialog = isDialog;
		context.registerReceiver(loginReceiver, new IntentFilter(IMManager.INTENT_ACTION_IMLOGIN));
		registered = true;
	}

	public void login() {
		// With no network the login is not attempted, only a toast is shown.
		if (NetworkUtil.NONE.equals(NetworkUtil.isNetworkAvailable())) {
			Toast.makeText(context, R.string.text_ERROR_NETWORK, Toast.LENGTH_SHORT).show();
			return;
		}
		LoginInfo loginInfo = ECloudApp.i().getLoginInfo();
		int result = IMManager.getInstance().imLogin(loginInfo.getLoginName(), loginInfo.getLoginPassword(), true);
		// 100: the login was started and its result comes by broadcast; 0: already connected.
		if (result == 100) {
			// Indeterminate and non-cancelable; only loginReceiver or destroy closes it.
			progressDialog = ProgressDialog.show(context, null,
					context.getResources().getString(R.string.login_dia_loading), true, false);
		} else if (result == Result.RESULT_SUCCESS) {
			// Any other result code shows neither a dialog nor a message.
			finishDialog();
		}
	}

	/**
	 * Leaves the IM: the service logs out and stops.
	 */
	public void logout() {
		IMManager.getInstance().imLogout(ECloudApp.i().getLoginInfo().getLoginName(), true);
	}

	public void destroy() {
		if (registered) {
			context.unregisterReceiver(loginReceiver);
			registered = false;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void finishDialog() {
		// A non-dialog screen, or a context that is not an Activity, stays open after login.
		if (isDialog && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null dialog means no login from this controller is pending, so broadcasts for
			// logins started elsewhere are ignored.
			if (progressDialog == null) {
				return;
			}
			progressDialog.dismiss();
			progressDialog = null;
			// A broadcast without "code" counts as RESULT_UNKNOWN and takes the error path.
			int code = intent.getIntExtra("code", Result.RESULT_UNKNOWN);
			if (code == Result.RESULT_SUCCESS) {
				finishDialog();
			} else {
				// Codes that have no entry in ResultMessage fall back to the unknown-result text;
				// the outer context field is used because the onReceive parameter shadows it.
				String message = Result.ResultMessage.get(code);
				Toast.makeText(ReLoginController.this.context,
						message == null ? Result.ResultMessage.get(Result.RESULT_UNKNOWN) : message,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
