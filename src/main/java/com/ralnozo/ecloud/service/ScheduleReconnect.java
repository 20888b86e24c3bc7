package com.ralnozo.ecloud.service;

import com.ralnozo.ecloud.utils.DBLog;

/**
 * Reconnect scheduler. notifyConnect() asks for a reconnect; this thread then calls
 * service.reconnectIfNecessary() and, until notifyConnected() or notifyCancelConnect() arrives,
 * tries again after a growing pause (5 s, 10 s, 20 s, 40 s, then every 60 s). Requests made while
 * an attempt or its pause is running do not start another attempt.
 */
public class ScheduleReconnect extends Thread {
	private static final long MIN_DELAY = 5 * 1000L;
	private static final long MAX_DELAY = 60 * 1000L;

	private final Object lock = new Object();
	private CommunicationService service;
	private boolean isRunning = true;
	private boolean needConnect = false;
	private long delay = MIN_DELAY;

	public ScheduleReconnect(CommunicationService service) {
		super("ScheduleReconnect");
		this.service = service;
	}

	@Override
	public void run() {
		while (true) {
			synchronized (lock) {
				while (isRunning && !needConnect) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!isRunning) {
					return;
				}
			}
			// Runs outside the lock: the login answer may call notifyConnected() from another
			// thread while the request is still being sent.
			boolean sent = service.reconnectIfNecessary();
			DBLog.writeLoseMesage("ScheduleReconnect: reconnectIfNecessary()=" + sent + ", next try in " + delay / 1000 + "s");
			synchronized (lock) {
				long end = System.currentTimeMillis() + delay;
				delay = Math.min(delay * 2, MAX_DELAY);
				while (isRunning && needConnect) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						break;
					}
					try {
						lock.wait(left);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	/**
	 * 请求重连
	 */
	public void notifyConnect() {
		synchronized (lock) {
			needConnect = true;
			lock.notifyAll();
		}
	}

	/**
	 * 已连接（登录成功）：停止重试，下次从最短间隔开始
	 */
	public void notifyConnected() {
		synchronized (lock) {
			needConnect = false;
			delay = MIN_DELAY;
			lock.notifyAll();
		}
	}

	/**
	 * 取消尚未完成的重连
	 */
	public void notifyCancelConnect() {
		synchronized (lock) {
			needConnect = false;
			delay = MIN_DELAY;
			lock.notifyAll();
		}
	}

	public void stopSchedule() {
		synchronized (lock) {
			isRunning = false;
			needConnect = false;
			lock.notifyAll();
		}
	}
}
