package com.ralnozo.ecloud.service;

import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Loads the messages of the open chat on its own thread, one queued request at a time, and hands
 * each result to the listener (on this thread). Request types:
 * 0 - first load with unread messages: the newest max(parameter, PAGESIZE) messages;
 * 1 - older page: up to PAGESIZE messages before chat time parameter (0 = the newest page);
 * 2 - one received message, 3 - one message saved locally for sending: the row with _id parameter.
 * Lists are in chat-time order, oldest first.
 */
public class ChatMessageLoad extends Thread {
	private static final int PAGESIZE = 20;
	private boolean isRunning = true;
	private ChatDAO chatDAO;
	private String chatid;
	private int userid;
	private Vector<LoadModel> queue;
	private LoadMessageLisenter lisenter;

	public ChatMessageLoad(String chatid, int userid, LoadMessageLisenter lisenter) {
		super();
		this.chatid = chatid;
		this.userid = userid;
		this.chatDAO = ChatDAO.getInstance();
		this.queue = new Vector<LoadModel>();
		this.lisenter = lisenter;
	}

	@Override
	public void run() {
		while (true) {
			LoadModel model;
			synchronized (queue) {
				while (isRunning && queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (!isRunning) {
					return;
				}
				model = queue.remove(0);
			}
			ArrayList<ChatContentModel> resultList = new ArrayList<ChatContentModel>();
			if (model.type == 0) {
				chatDAO.loadChatContent(chatid, userid, 0, Math.max(model.parameter, PAGESIZE), resultList);
			} else if (model.type == 1) {
				chatDAO.loadChatContent(chatid, userid, model.parameter, PAGESIZE, resultList);
			} else {
				ChatContentModel content = new ChatContentModel();
				chatDAO.loadChatContent(model.parameter, content);
				content.setId(model.parameter);
				resultList.add(content);
			}
			lisenter.loadComplete(model.type, resultList);
		}
	}

	public void notifyContentLoad(LoadModel model) {
		synchronized (queue) {
			queue.add(model);
			queue.notifyAll();
		}
	}

	public void stopLoad() {
		synchronized (queue) {
			isRunning = false;
			queue.notifyAll();
		}
	}

	public boolean isRunning() {
		return this.isRunning;
	}

	public static interface LoadMessageLisenter {
		public void loadComplete(int type, ArrayList<ChatContentModel> resultList);
	}

	/**
	 * Non-static inner class, so instances need an enclosing ChatMessageLoad.
	 */
	public class LoadModel {
		public int type;

		public int parameter;
	}
}
