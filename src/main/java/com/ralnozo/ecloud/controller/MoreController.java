/*
 * Binds to CommunicationService as soon as it is constructed, and once connected registers
 * mEditCallback for user-setting results. setSync sends an edit request of type 12, and the
 * outcome reaches the screen through mEditCallback, posted to the main thread through mHandler.
 * refreshContacts registers downloadStepReceiver the first time it runs, shows a progress dialog
 * and asks the service to refresh; a step broadcast with step 0 closes that dialog.
 * iCommunicationService is null until onServiceConnected and again after a disconnect, so both
 * public actions check it first. destroy undoes the binding and the callback registration, while
 * the broadcast receiver is dropped separately through unRegisterReceiver.
 */
package com.ralnozo.ecloud.controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.service.aidl.IEditUserCallback;
import com.ralnozo.ecloud.ui.MoreScreen;

/**
 * Common settings: the message-sync switch (user-info type 12, answered through IEditUserCallback)
 * and the full contact refresh, whose end the service announces with download step 0.
 */
public class MoreController {

	// 用户资料修改类型：消息同步
	private static final int EDIT_TYPE_SYNC = 12;

	private Context context;
	private MoreScreen screen;
	private ProgressDialog progressDialog;
	/**
	 * Keeps repeated refreshes from registering the receiver twice, and keeps unRegisterReceiver
	 * from unregistering a receiver that was never registered, which Android rejects with
	 * IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Bound to the thread that builds the controller; the edit callback arrives on a binder
	 * thread, so screen updates are posted through this handler.
	 */
	private Handler mHandler = new Handler();
	private ICommunicationService iCommunicationService;

	public MoreController(Context context, MoreScreen screen) {
		this.context = context;
		this.screen = screen;
		context.bindService(new Intent(context, CommunicationService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * "1" turns message sync on, "0" off. Without the service the request fails at once (result 8).
	 */
	public void setSync(String value) {
		try {
			// Before the binding completes the field is null, and the request falls through to
			// result 8.
			if (iCommunicationService != null) {
				iCommunicationService.editUserInfo(EDIT_TYPE_SYNC, value);
				// A successful hand-over skips the failure report; the real result comes later
				// through mEditCallback.onSuccess.
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Reached both when the service is not bound and when the remote call threw.
		screen.setMessageSyncMode(8);
	}

	public void refreshContacts() {
		// Without a bound service nothing happens at all: no receiver, no dialog.
		if (iCommunicationService == null) {
			return;
		}
		if (!receiverRegistered) {
			context.registerReceiver(downloadStepReceiver, new IntentFilter("com.wanda.ecloud.im.download.step"));
			receiverRegistered = true;
		}
		// The last argument makes the dialog non-cancelable, so it stays until a step-0 broadcast
		// or destroy closes it.
		progressDialog = ProgressDialog.show(context, null,
				context.getResources().getString(R.string.refreshing_contact), false, false);
		try {
			iCommunicationService.refreshContacts();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void unRegisterReceiver() {
		if (receiverRegistered) {
			context.unregisterReceiver(downloadStepReceiver);
			receiverRegistered = false;
		}
	}

	public void destroy() {
		// Drops pending posts from mEditCallback so the screen is not updated after teardown.
		mHandler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		try {
			if (iCommunicationService != null) {
				// The callback is unregistered while the binder is still usable, which is why this
				// comes before unbindService.
				iCommunicationService.unregisterUserSetting(mEditCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
	}

	private BroadcastReceiver downloadStepReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getIntExtra defaults to 0, so a broadcast without a "step" extra also closes the
			// dialog; the null check ignores broadcasts after it is gone.
			if (intent.getIntExtra("step", 0) == 0 && progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iCommunicationService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub.asInterface(service);
			try {
				// Registration is needed before setSync can get any answer, since results arrive
				// only through this callback.
				iCommunicationService.registerUserSetting(mEditCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	private IEditUserCallback.Stub mEditCallback = new IEditUserCallback.Stub() {

		@Override
		public void onSuccess(final int result, int type, String content) throws RemoteException {
			// Other setting edits sent through the same callback are ignored here.
			if (type != EDIT_TYPE_SYNC) {
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					screen.setMessageSyncMode(result);
				}
			});
		}
	};
}
