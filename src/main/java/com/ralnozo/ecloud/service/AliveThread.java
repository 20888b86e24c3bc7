package com.ralnozo.ecloud.service;

/**
 * Heartbeat used instead of the keep-alive alarm: calls service.keepAlive() every 60 s (the
 * alarm's interval, first beat 60 s after start) until stopAlive().
 */
public class AliveThread extends Thread {
	private static final long INTERVAL = 60 * 1000L;

	private final Object lock = new Object();
	private CommunicationService service;
	private boolean isRunning = true;

	public AliveThread(CommunicationService service) {
		super("AliveThread");
		this.service = service;
	}

	@Override
	public void run() {
		while (true) {
			synchronized (lock) {
				long end = System.currentTimeMillis() + INTERVAL;
				while (isRunning) {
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
				if (!isRunning) {
					return;
				}
			}
			service.keepAlive();
		}
	}

	public void stopAlive() {
		synchronized (lock) {
			isRunning = false;
			lock.notifyAll();
		}
	}
}
