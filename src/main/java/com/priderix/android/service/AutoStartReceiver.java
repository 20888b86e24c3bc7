/*
 * Restarts PhoneListenService on any broadcast this receiver gets, but only while the service's
 * static isRunning flag is false.
 */
package com.priderix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartReceiver extends BroadcastReceiver {
	public static final String AUTO_START_RECEIVER = "jenly.autostart_action";



	@Override
	public void onReceive(Context context, Intent intent) {


		if(!PhoneListenService.isRunning){
			startCallShowService(context,intent);
		}

	}

	private void startCallShowService(Context context,Intent intent) {

		// The received intent is retargeted and reused as the start intent, so its action and
		// extras reach the service.
		intent.setClass(context, PhoneListenService.class);

		context.startService(intent);

	}

}
