/*
 * Background loop that asks the communication service to pull status for a list of ids at a pace
 * set by pullType. The object monitor guards pullType and idList. SetPullStatus, Pause, Restart
 * and stopPull change them and notify, which wakes the loop early. Type 3 waits until three
 * minutes past the oldest timestamp among the ids, and type 2 waits until three minutes past the
 * first id's timestamp. Other positive types wait a flat three minutes, and 0 waits until
 * notified. Every wake-up while running with a positive type triggers a pull, and type 2 records
 * its new timestamp.
 */
package com.ralnozo.ecloud.service;

import android.os.RemoteException;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;

public class PullStatusThread extends Thread{
	private Object object = new Object();
	private int pullType;
	private int formerPullType;
	private ECloudApp app;
	private int[] idList;
	private ICommunicationService communicationService;
	private boolean isRunning = true;
	/**
	 * The thread running this loop; a terminated Thread cannot be restarted, so startWorker wraps
	 * this Runnable in a new Thread.
	 */
	private Thread worker = this;
	
	public PullStatusThread(ICommunicationService communicationService, ECloudApp app){
		this.communicationService = communicationService;
		this.app = app;
		pullType = 0;
		formerPullType = 0;
	}
	
	@Override
	public void run() {
		while (isRunning) {
			synchronized (object) {
				try {
					long wastetime = 0;
					long lasttime = 0;
					if(3 == pullType){
						// Types 2 and 3 require a non-empty idList.
						lasttime = app.GetStatusTimestamp(idList[0]);
						for(int i = 0; i<idList.length;i++){
							long curtime = app.GetStatusTimestamp(idList[i]);
							if(lasttime > curtime){
								lasttime = curtime;
							}
						}
						// Example: if the oldest timestamp is 60 s old, 180000 - 60000 leaves a
						// 120000 ms wait; once more than three minutes have passed, type 3 waits a
						// full three minutes.
						wastetime = System.currentTimeMillis() - lasttime;
						wastetime = 3*60*1000-wastetime;
						if(wastetime>0){
							object.wait(wastetime);
						}else{
							object.wait(3*60*1000);
						}						
					}else if(2 == pullType){
						lasttime = app.GetStatusTimestamp(idList[0]);
						wastetime = System.currentTimeMillis() - lasttime;
						wastetime = 3*60*1000-wastetime;
						// When three minutes have already passed, type 2 skips waiting and pulls
						// at once; the timestamp saved afterwards makes the next wait about three
						// minutes.
						if(wastetime>0){
							object.wait(wastetime);
						}
					}else if(pullType > 0){
						object.wait(3*60*1000);
					}else{
						object.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					// A notify also lands here, so changing the type through SetPullStatus or
					// Restart causes an immediate pull.
					if (isRunning) {
						if (pullType > 0) {
							try {
								communicationService.pullStatus(pullType, idList);
								if(2 == pullType){
									app.SetStatusTimestamp(idList[0], System.currentTimeMillis());
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}  
			}
		}
		isRunning=false;
	}
	
	public void stopPull() {		
		synchronized(object) {
			isRunning = false;
			// Resetting the type keeps the woken loop from pulling before it sees isRunning false
			// and exits.
			pullType = 0;
			object.notify();
		}
	}

	public void SetPullStatus(int _pullType, int[]_idList) {
		synchronized (object) {
			if (!isRunning) {
				isRunning = true;
				startWorker();
			} 
			pullType = _pullType;
			idList = _idList;
			// Remembered so Restart can resume the same type after Pause.
			formerPullType = _pullType;
			object.notify();
		}
	}

	public void Pause(){
		synchronized (object) {
			if (this.pullType != 0) {
				// Pausing twice keeps the type saved by the first pause rather than overwriting it
				// with 0.
				formerPullType = this.pullType;
			}
			pullType = 0;
			object.notify();
		}
	}
	 
	public void Restart() {
		synchronized (object) {
			if (!isRunning) {
				isRunning = true;
				startWorker();
			}
			pullType= formerPullType;
			object.notify();
		}
	}

	private void startWorker() {
		// NEW starts this thread itself, TERMINATED starts a fresh wrapper, and a running thread
		// is left alone.
		if (worker.getState() == Thread.State.NEW) {
			worker.start();
		} else if (worker.getState() == Thread.State.TERMINATED) {
			worker = new Thread(this);
			worker.start();
		}
	}
}
