/*
 * Worker thread that serves paged chat-history requests for one chat and user. notifyContentLoad
 * queues a HistoryModel and wakes run, which counts matching messages, loads at most one page of
 * 100 and hands the listener the total page count, the next page index and the loaded list. Type-2
 * requests keep lastDate, the chat time of the last message loaded, and pass it to the query; any
 * other type resets it to 0. stopLoad or an interrupt ends the loop.
 */
package com.ralnozo.ecloud.service;

import com.ralnozo.ecloud.model.ChatContentModel;
import com.ralnozo.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.Vector;

public class LoadHistoryChatContent extends Thread {
	private static final int PAGESIZE = 100;
	/**
	 * Carried across requests; only type-2 requests reuse it.
	 */
	private int lastDate = 0;
	private boolean isRunning = true;
	private ChatDAO chatDAO;
	private String chatid;
	private Vector<HistoryModel> queue;
	private LoadHistoryMessageLisenter lisenter;
	private int userid;

	public LoadHistoryChatContent(int userid, String chatid, LoadHistoryMessageLisenter lisenter) {
		super();
		this.userid =userid;
		this.chatid = chatid;
		this.chatDAO = ChatDAO.getInstance();
		this.queue = new Vector<HistoryModel>();
		this.lisenter = lisenter;
	}

	@Override
	public void run() {
		while (isRunning) {
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (isRunning) {
						try {
							// Waits without a timeout; an interrupt ends the thread.
							queue.wait();
						} catch (InterruptedException e) {
							return;
						}
					} else {
						return;
					}
				}
				if (!queue.isEmpty()) {
					HistoryModel model = queue.remove(0);
					ArrayList<ChatContentModel> chatContentList = new ArrayList<ChatContentModel>();
					String queryParam = null;
					int totalcount = 0;
					int currentPage = 0;
					int totalPage = 0;
					if (model.type != 2) {
						lastDate = 0;
					}
					queryParam = model.queryParam;
					totalcount = chatDAO.getChatContentTotalCount(chatid,userid, model.queryParam);
					currentPage = model.currentPage;
					// Example: 250 matching messages give 2 full pages plus a remainder of 50, so
					// totalPage is 3 and valid indexes are 0 to 2.
					int remainder = totalcount % PAGESIZE;
					totalPage = totalcount / PAGESIZE;
					if (remainder > 0) {
						totalPage++;
					}
					// A page index past the last loads nothing, leaves currentPage unchanged and
					// reports an empty list.
					if (currentPage <= totalPage-1) {
						chatDAO.loadHistoryChatContent(chatid, PAGESIZE, currentPage, queryParam, chatContentList,userid, lastDate);
						currentPage++;
					}
					
					if(chatContentList.size()>0){
						lastDate = chatContentList.get(chatContentList.size()-1).getChattime();
					}
					
					// Runs while holding the queue lock, so notifyContentLoad and stopLoad callers
					// block until the listener returns.
					lisenter.loadComplete(totalPage, currentPage, chatContentList);

				} else {
					isRunning = false;
					return;
				}
			}
		}
	}

	public void notifyContentLoad(HistoryModel model) {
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

	public static interface LoadHistoryMessageLisenter {
		public void loadComplete(int totalPage, int currentPage, ArrayList<ChatContentModel> chatContentList);
	}

	/**
	 * Non-static inner class, so instances need an enclosing LoadHistoryChatContent.
	 */
	public class HistoryModel {
		public int type;

		public String queryParam;

		public int currentPage;
	}

}
