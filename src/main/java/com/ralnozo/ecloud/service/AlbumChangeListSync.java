/*
 * syncAlbum is called once per page; it queues the page and wakes run. run drains the queue into
 * one map keyed by user id, so a user listed on several pages is saved once. The loop ends when
 * the last page has been drained, or after 40 s with no page. Only the keys of the merged map are
 * used.
 */
package com.ralnozo.ecloud.service;

import android.util.Log;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.DBLog;

import java.util.HashMap;
import java.util.Vector;

/**
 * 头像变更列表同步线程：收集Out0159应答的各页(用户id -> 变更类型)，把这些用户的服务器头像时间
 * 记为albumtimestamp，头像下载器据此重新下载；收到最后一页后保存公司头像时间戳。
 */
public final class AlbumChangeListSync extends Thread {
	private Vector<HashMap<Integer, Integer>> queue = new Vector<HashMap<Integer, Integer>>();
	private boolean isRunning = true;
	private int albumtimestamp;

	public AlbumChangeListSync(int albumtimestamp) {
		this.albumtimestamp = albumtimestamp;
	}

	@Override
	public void run() {
		DBLog.writeLoseMesage("头像变更同步线程开始");
		HashMap<Integer, Integer> changes = new HashMap<Integer, Integer>();
		while (true) {
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (isRunning) {
						try {
							// On timeout the queue is still empty, so the check below breaks with
							// isRunning still true and the company timestamp is not saved.
							queue.wait(40000);
						} catch (InterruptedException e) {
						}
					} else {
						break;
					}
				}
				if (!queue.isEmpty()) {
					HashMap<Integer, Integer> page = queue.remove(0);
					if (page != null) {
						changes.putAll(page);
					}
				} else {
					break;
				}
			}
		}
		OrganizationDAO orgDao = OrganizationDAO.getInstance();
		for (Integer userid : changes.keySet()) {
			orgDao.saveSerAlbumUpdateTime(userid, albumtimestamp);
		}
		// The company avatar version is saved only when the last page arrived.
		if (!isRunning) {
			ECloudApp.i().getCompanyInfo().setalbumtime(albumtimestamp);
			orgDao.saveCompanyInfo();
		}
		Log.i("ecloud", "头像变更同步线程结束，用户数=" + changes.size());
		DBLog.writeLoseMesage("头像变更同步线程结束，用户数=" + changes.size());
	}

	/**
	 * Called once per downloaded page; end marks the last page.
	 */
	public void syncAlbum(HashMap<Integer, Integer> changeList, boolean end) {
		synchronized (queue) {
			if (end) {
				// The flag and the last page change under the same lock, so run drains that page
				// before it sees the end.
				isRunning = false;
			}
			queue.add(changeList);
			queue.notifyAll();
		}
	}
}
