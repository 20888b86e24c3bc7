/*
 * Holds one listener at a time. The anonymous receiver reads the listener field on each broadcast,
 * so a later request sends events to the new listener.
 */
package com.ralnozo.ecloud.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Reports screen on/off to a listener. requestScreenStateUpdate() registers for the screen
 * broadcasts and reports the current state at once; stopScreenStateUpdate() unregisters them.
 */
public class ScreenObserver {
	private Context context;
	private ScreenStateListener listener;
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// The listener is set before registerReceiver in requestScreenStateUpdate, so it
				// is already assigned when broadcasts arrive.
				listener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				listener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		this.context = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		this.listener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenReceiver, filter);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// isInteractive gives the state at the moment of registration, so the listener gets a
		// first event without waiting for the screen to change.
		if (pm.isInteractive()) {
			listener.onScreenOn();
		} else {
			listener.onScreenOff();
		}
	}

	public void stopScreenStateUpdate() {
		// Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Call this only after requestScreenStateUpdate.
		context.unregisterReceiver(screenReceiver);
	}

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();
	}
}
