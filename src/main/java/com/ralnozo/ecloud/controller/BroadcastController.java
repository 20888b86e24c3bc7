package com.ralnozo.ecloud.controller;

import android.content.Context;

import com.ralnozo.ecloud.model.Broadcast;
import com.ralnozo.ecloud.store.ChatDAO;

import java.util.ArrayList;

/**
 * Pages through the stored broadcasts (and the notices of one app type) PAGESIZE at a time. Each
 * load returns the next page; getCurrentPage counts from 1 after the first load.
 */
public class BroadcastController {

	private static final int PAGESIZE = 20;

	private int userid;
	private ChatDAO chatDAO;
	private int currentPage = 0;
	private int totalPage = 0;

	public BroadcastController(Context context, int userid) {
		this.userid = userid;
		this.chatDAO = ChatDAO.getInstance();
	}

	/**
	 * Loads the next page of broadcasts. The first page also marks all broadcasts read.
	 */
	public ArrayList<Broadcast> loadBroadcas() {
		ArrayList<Broadcast> list = new ArrayList<Broadcast>();
		totalPage = pages(chatDAO.getBroadcastCount(userid));
		if (currentPage < totalPage) {
			chatDAO.loadBroadcasts(userid, PAGESIZE, currentPage, list);
			currentPage++;
		}
		if (currentPage == 1) {
			chatDAO.updateBroadcastRead(userid);
		}
		return list;
	}

	/**
	 * Loads the next page of notices of one app type (101 mail, others to-do).
	 */
	public ArrayList<Broadcast> loadBroadcasListDetail(int apptype) {
		ArrayList<Broadcast> list = new ArrayList<Broadcast>();
		totalPage = pages(chatDAO.getBroadcastCount(userid, apptype));
		if (currentPage < totalPage) {
			chatDAO.loadBroadcasts(userid, PAGESIZE, currentPage, apptype, list);
			currentPage++;
		}
		return list;
	}

	private int pages(int count) {
		return (count + PAGESIZE - 1) / PAGESIZE;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public boolean isPageEnd() {
		return currentPage >= totalPage;
	}

	public void deleteBroadcast(int id) {
		chatDAO.deleteBroadcast(id);
	}

	public void deleteBroadcasts() {
		chatDAO.deleteBroadcasts(userid);
		currentPage = 0;
		totalPage = 0;
	}
}
