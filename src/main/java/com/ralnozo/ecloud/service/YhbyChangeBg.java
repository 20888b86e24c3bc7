/*
 * Keeps changes in arrival order: the single worker takes them from the queue head and posts them,
 * and the main looper runs posts in posting order.
 */
package com.ralnozo.ecloud.service;

import android.os.Handler;
import android.os.Looper;

import com.ralnozo.ecloud.ui.ChatScreen;

import java.util.Vector;

/**
 * Takes message-mode changes (notifyChanged) off the caller and applies each one with
 * screen.YhbyChangedBg on the main thread, in order.
 */
public class YhbyChangeBg extends Thread {
	private Vector<Integer> queue = new Vector<Integer>();
	private boolean isRunning = true;
	private ChatScreen screen;
	private Handler handler = new Handler(Looper.getMainLooper());

	public YhbyChangeBg(ChatScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		while (true) {
			final int msgtype;
			synchronized (queue) {
				while (isRunning && queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// After stopYhby, changes still in the queue are dropped, not posted.
				if (!isRunning) {
					return;
				}
				msgtype = queue.remove(0);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					screen.YhbyChangedBg(msgtype);
				}
			});
		}
	}

	public void notifyChanged(int msgtype) {
		synchronized (queue) {
			queue.add(msgtype);
			queue.notifyAll();
		}
	}

	public void stopYhby() {
		synchronized (queue) {
			isRunning = false;
			queue.notifyAll();
		}
		// Drops posts already waiting on the main thread. A change that is already running is not
		// affected.
		handler.removeCallbacksAndMessages(null);
	}
}
