/*
 * Gathers department pages handed in by syncDept from another thread. Once the stream ends, it
 * writes them all to im_dept in one transaction. run() and syncDept() share the queue and
 * isRunning under the queue's monitor, and pages queued before start() are still drained. The
 * thread ends either when the end page has been drained, which sets finished, or when a wait runs
 * out with nothing queued. In both cases it stores what it has and calls the completion callback.
 */
package com.ralnozo.ecloud.service;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.model.DeptInfo;
import com.ralnozo.ecloud.store.DatabaseHelper;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 部门数据同步线程：收集Out0037应答的各页部门数据，结束后一次写入im_dept表
 */
public final class DeptSync extends Thread {
	/**
	 * Each entry is one downloaded page; the queue is also the monitor shared by run() and
	 * syncDept().
	 */
	private Vector<ArrayList<DeptInfo>> queue = new Vector<ArrayList<DeptInfo>>();
	/**
	 * Cleared by syncDept when the end page is queued. run() still drains every page queued before
	 * it stops.
	 */
	private boolean isRunning = true;
	private SynsCompleteCallback completeCallback;
	private int companyid;
	private int dtimestamp;
	private DatabaseHelper helper;

	public DeptSync(int companyid, int dtimestamp, SharedPreferences sharedPreferences) {
		this.companyid = companyid;
		this.dtimestamp = dtimestamp;
		helper = DatabaseHelper.getInstance(ECloudApp.i());
	}

	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	@Override
	public void run() {
		DBLog.writeLoseMesage("部门同步线程开始");
		ArrayList<DeptInfo> list = new ArrayList<DeptInfo>();
		int page = 0;
		boolean finished = false;
		while (true) {
			synchronized (queue) {
				// Example: pages A, then B with end=true, leave the queue as [A, B] with isRunning
				// false. run takes A, then B, then finds the queue empty with isRunning false and
				// sets finished.
				if (queue.isEmpty()) {
					if (isRunning) {
						try {
							// 40 seconds without a page ends the download, as in EmployeeDeptSync.
							queue.wait(40000);
						} catch (InterruptedException e) {
						}
					} else {
						finished = true;
						break;
					}
				}
				if (!queue.isEmpty()) {
					ArrayList<DeptInfo> tmpList = queue.remove(0);
					// A null page still counts toward page but adds no rows.
					if (tmpList != null) {
						list.addAll(tmpList);
					}
					page++;
				} else {
					// Reached after a timed-out or interrupted wait with nothing queued. finished
					// stays false, yet the pages gathered so far are still written.
					break;
				}
			}
		}
		saveDepts(list);
		// The department version is saved only when the last page arrived.
		if (finished) {
			ECloudApp.i().getCompanyInfo().setdupdatetime(dtimestamp);
			OrganizationDAO.getInstance().saveCompanyInfo();
		}
		// Runs whether or not finished was set.
		if (null != completeCallback) {
			completeCallback.onSynsComplete();
		}
		Log.i("ecloud", "部门同步线程结束，total pages=" + page);
		DBLog.writeLoseMesage("部门同步线程结束，total pages=" + page + "，部门数:" + list.size());
	}

	/**
	 * Update type 1 (new) or 2 (changed) writes the department; any other type deletes it.
	 */
	private void saveDepts(ArrayList<DeptInfo> depts) {
		SQLiteDatabase sdb = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		sdb.beginTransaction();
		try {
			for (DeptInfo dept : depts) {
				String[] args = new String[] { String.valueOf(dept.getDeptid()) };
				if (dept.getUpdatetype() == 1 || dept.getUpdatetype() == 2) {
					ContentValues cv = new ContentValues();
					cv.put("deptname", dept.getDeptname());
					cv.put("deptname_en", dept.getDeptnameEn());
					cv.put("parentid", dept.getParentid());
					cv.put("sequence", dept.getSort());
					// Updates first and inserts only when no row matched, so a department sent
					// twice ends as one row. deptid and enterpriseid are written only on insert.
					if (sdb.update("im_dept", cv, "deptid=?", args) == 0) {
						cv.put("deptid", dept.getDeptid());
						cv.put("enterpriseid", companyid);
						sdb.insert("im_dept", null, cv);
					}
				} else {
					sdb.delete("im_dept", "deptid=?", args);
				}
			}
			sdb.setTransactionSuccessful();
		} finally {
			// If setTransactionSuccessful was not reached, as when a write throws, endTransaction
			// rolls back every change in this batch.
			sdb.endTransaction();
		}
	}

	/**
	 * Called once per downloaded page; end marks the last page.
	 */
	public void syncDept(ArrayList<DeptInfo> depts, boolean end) {
		synchronized (queue) {
			if (end) {
				isRunning = false;
			}
			queue.add(depts);
			queue.notifyAll();
		}
	}
}
