/*
 * Shows who has and has not read one message, and keeps the lists current while the screen is
 * open. The constructor binds to CommunicationService, and onServiceConnected registers mCallback
 * for read notices. initialize starts UpdateViewThread and queues a first refresh. A read notice
 * for this message queues another. The thread turns each queued 0 into a message to
 * updateViewHandler, which reloads the read counts and the sorted member lists from YhbyDAO on the
 * handler's thread. destroy stops the thread, unregisters the callback and unbinds, so it must
 * follow initialize.
 */
package com.ralnozo.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.model.ChatMemberModel;
import com.ralnozo.ecloud.service.CommunicationService;
import com.ralnozo.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.ralnozo.ecloud.service.aidl.ICommunicationService;
import com.ralnozo.ecloud.store.ChatDAO;
import com.ralnozo.ecloud.store.YhbyDAO;
import com.ralnozo.ecloud.ui.ChatReaderScreen;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ChatReaderController {
	
	private Context context;
	private ICommunicationService iCommunicationService;
	private UpdateViewThread updateViewThread;
	private YhbyDAO yhbyDAO;
	private ChatReaderScreen screen;
	private int userid,_id;
	private String chatid;
	private String msgid;
	
	/**
	 * Binding is asynchronous: iCommunicationService stays null until onServiceConnected runs, so
	 * read notices are not received before then.
	 */
	public ChatReaderController(Context context , ChatReaderScreen screen){
		this.context=context;
		this.screen=screen;
		Intent i = new Intent(context, CommunicationService.class);
		// bind
		context.bindService(i, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Starting the thread before queueing 0 is safe because notifyChanged only fills the queue;
	 * the thread handles the item once it takes the lock. The message text is loaded right away on
	 * the calling thread.
	 */
	public void initialize(int userid,String chatid,String msgid , int _id) {
		this.yhbyDAO=YhbyDAO.getInstance();
		this.userid=userid;
		this.chatid=chatid;
		this.msgid=msgid;
		this._id = _id;
		updateViewThread=new UpdateViewThread();
		updateViewThread.start();
		updateViewThread.notifyChanged(0);
		
		setMessgeView();
	}
	
	/**
	 * Fills a new ChatContentModel from the chat row with local id _id and passes it to the
	 * screen.
	 */
	private void setMessgeView(){
		ChatContentModel contentModel = new ChatContentModel();
		ChatDAO.getInstance().loadChatContent(_id, contentModel);
		screen.setMessageText(contentModel);
	}
	
	/**
	 * The worker is stopped first so that a late refresh is not posted while the service link is
	 * being torn down. Unregistering is skipped if the service never connected.
	 */
	public void destroy(){
		updateViewThread.stopUpdateView();
		try {
			if (iCommunicationService != null) {
				iCommunicationService.unregisterYhbyMessage(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		context.unbindService(mServiceConnection);
	}
	
	/**
	 * A single consumer of a queue of refresh requests. The queue's monitor guards both the queue
	 * and isRunning, and notify wakes the wait in run.
	 */
	private class UpdateViewThread extends Thread {

		private Vector<Integer> queue = new Vector<Integer>();
		private boolean isRunning = true;

		public void run() {
			while (isRunning) {
				synchronized (queue) {
					// Waits only when nothing is pending, so requests queued before the thread
					// reaches here are not lost.
					if (queue.isEmpty()) {
						if (!isRunning) {
							break;
						}

						try {
							queue.wait();
						} catch (InterruptedException e) {
							break;
						}
					}
					// After a wait, an empty queue means stopUpdateView woke the thread rather
					// than notifyChanged, so the loop ends.
					if (!queue.isEmpty()) {
						int type = queue.remove(0);
						// Only type 0 is acted on; other values are dequeued and dropped.
						if (type == 0) {
							updateViewHandler.sendEmptyMessage(0);
						}
					} else {
						isRunning = false;
						break;
					}
				}
			}
		}
		
		public void notifyChanged(int type) {
			synchronized (queue) {
				queue.add(type);
				queue.notify();
			}
		}
		
		public void stopUpdateView() {
			synchronized (queue) {
				isRunning = false;
				queue.notify();
			}
		}
	}
	
	/**
	 * Created when the controller is constructed, so it belongs to the constructing thread's
	 * Looper. setReadCount and loadReader therefore run there, not on UpdateViewThread.
	 */
	private Handler updateViewHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				setReadCount();
				loadReader();
			}
		}
	};
	
	/**
	 * Readers (flag 1) and non-readers (flag 0) are each reordered by sortContact before both go
	 * to the screen in one call.
	 */
	public void loadReader(){
		ArrayList<ChatMemberModel> readList=yhbyDAO.getReadMember(msgid, 1);
		ArrayList<ChatMemberModel> noReadList=yhbyDAO.getReadMember(msgid, 0);
		sortContact(readList);
		sortContact(noReadList);
		screen.notifyDataChanged(readList, noReadList);
	}
	
	public void setReadCount(){
		int readCount=yhbyDAO.getYhbyMemberByReadCount(msgid, 1);
		int unReadCount=yhbyDAO.getYhbyMemberByReadCount(msgid, 0);
		screen.setReadCount(readCount,unReadCount);
	}
	
	/**
	 * Splits members into online (logintype not 0) and offline, sorts each by username with the
	 * default-locale Collator, and refills the list with online members first. Example: Bob(0),
	 * Cy(1), Al(2) becomes Al, Cy, Bob.
	 */
	private static void sortContact(ArrayList<ChatMemberModel> elementList) {
		ArrayList<ChatMemberModel> onLineList = new ArrayList<ChatMemberModel>();
		ArrayList<ChatMemberModel> offLineList = new ArrayList<ChatMemberModel>();
		final Collator myCollator = Collator.getInstance();

		for (ChatMemberModel element : elementList) {
			int logintype = ECloudApp.i().getUserLogintype(element.getUserid());
			// The login type is also stored on each model as its state, so the screen sees the
			// same value used for grouping.
			element.setState(logintype);
			if (logintype == 0) {
				offLineList.add(element);
			} else {
				onLineList.add(element);
			}
		}
		Collections.sort(onLineList, new Comparator<ChatMemberModel>() {
			public int compare(ChatMemberModel arg0, ChatMemberModel arg1) {
				return myCollator.compare(arg0.getUsername(), arg1.getUsername());
			}
		});
		Collections.sort(offLineList, new Comparator<ChatMemberModel>() {
			public int compare(ChatMemberModel arg0, ChatMemberModel arg1) {
				return myCollator.compare(arg0.getUsername(), arg1.getUsername());
			}
		});
		// The caller's list is changed in place, which is why loadReader ignores any return value.
		elementList.clear();
		elementList.addAll(onLineList);
		elementList.addAll(offLineList);
		onLineList.clear();
		offLineList.clear();
	}
	
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			try {
				iCommunicationService.unregisterYhbyMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// Registration happens on every connection, so a rebind registers mCallback again on the
		// new binder.
		public void onServiceConnected(ComponentName name, IBinder service) {
			iCommunicationService = ICommunicationService.Stub
					.asInterface(service);
			try {
				iCommunicationService.registerYhbyMessage(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};
	
	private IChatYhbyMessageCallback.Stub mCallback=new IChatYhbyMessageCallback.Stub() {
		
		@Override
		public void onMessageReceive(int userid,String chat_id) throws RemoteException {
			if(chatid.equals(chat_id)){
				ChatContentModel contentModel=new ChatContentModel();
				ChatDAO.getInstance().loadChatContent(userid, contentModel);
				Message msg=updateViewHandler.obtainMessage();
				msg.what=1;
				msg.obj=contentModel;
				updateViewHandler.handleMessage(msg);
			}
		}
		
		@Override
		public void onMessageReadNotice(int senderid, int recverid,long msg_id)
				throws RemoteException {
			// The notice carries a long id while msgid is a string, so 42L matches "42". A match
			// only queues a refresh; the reload happens later on the handler's thread.
			if(msgid.equals(String.valueOf(msg_id))){
				updateViewThread.notifyChanged(0);
			}
		}
	};
}
