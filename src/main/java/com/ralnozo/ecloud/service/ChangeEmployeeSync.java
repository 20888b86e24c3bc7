/*
 * syncEmployee is called once per page; it queues the page under the queue lock and wakes run. run
 * appends pages to one list until the end flag is seen with the queue empty, or until 40 s pass
 * with no page. Everything collected is then written in one transaction, even after a timeout. The
 * company user timestamp is saved only when the download finished. The optional callback is called
 * last, on this thread, in both cases.
 */
package com.ralnozo.ecloud.service;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.model.ChangeEmployee;
import com.ralnozo.ecloud.store.DatabaseHelper;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Vector;

import opensource.jpinyin.PinyinHelper;

/**
 * 变更人员同步线程：收集Out0041应答的各页变更人员，结束后一次写入im_user表
 */
public final class ChangeEmployeeSync extends Thread {
	/**
	 * Each entry is one downloaded page; the queue is also the monitor shared by run() and
	 * syncEmployee().
	 */
	private Vector<ArrayList<ChangeEmployee>> queue = new Vector<ArrayList<ChangeEmployee>>();
	private boolean isRunning = true;
	/**
	 * Read once after saving; null skips the call.
	 */
	private SynsCompleteCallback completeCallback;
	private int utimestamp;
	private DatabaseHelper helper;

	public ChangeEmployeeSync(int utimestamp, SharedPreferences sharedPreferences) {
		this.utimestamp = utimestamp;
		helper = DatabaseHelper.getInstance(ECloudApp.i());
	}

	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	@Override
	public void run() {
		DBLog.writeLoseMesage("变更人员同步线程开始");
		ArrayList<ChangeEmployee> list = new ArrayList<ChangeEmployee>();
		// Counts dequeued entries, null pages included, for the log lines only.
		int page = 0;
		boolean finished = false;
		while (true) {
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (isRunning) {
						try {
							// 40 seconds without a page ends the download, as in EmployeeDeptSync.
							queue.wait(40000);
						} catch (InterruptedException e) {
						}
					} else {
						// Only this path sets finished; the timeout path below leaves it false.
						finished = true;
						break;
					}
				}
				if (!queue.isEmpty()) {
					ArrayList<ChangeEmployee> tmpList = queue.remove(0);
					if (tmpList != null) {
						list.addAll(tmpList);
					}
					page++;
				} else {
					break;
				}
			}
		}
		saveEmployees(list);
		// The user version is saved only when the last page arrived.
		if (finished) {
			ECloudApp.i().getCompanyInfo().setuupdatetme(utimestamp);
			OrganizationDAO.getInstance().saveCompanyInfo();
		}
		if (null != completeCallback) {
			completeCallback.onSynsComplete();
		}
		Log.i("ecloud", "变更人员同步线程结束，total pages=" + page);
		DBLog.writeLoseMesage("变更人员同步线程结束，total pages=" + page + "，人数:" + list.size());
	}

	/**
	 * Update type 1 (new) or 2 (changed) writes the user and clears dimission; any other type marks
	 * the user as left (dimission 1).
	 */
	private void saveEmployees(ArrayList<ChangeEmployee> employees) {
		PinyinHelper pinyinHelper = new PinyinHelper();
		int companyid = ECloudApp.i().getLoginInfo().getCompanyid();
		SQLiteDatabase sdb = helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		sdb.beginTransaction();
		try {
			for (ChangeEmployee employee : employees) {
				String[] args = new String[] { String.valueOf(employee.getUserid()) };
				ContentValues cv = new ContentValues();
				// Example: user 42 with type 1 and no row yet: the update changes 0 rows, so a row
				// with user_id 42 and the login company id is inserted.
				if (employee.getUpdatetype() == 1 || employee.getUpdatetype() == 2) {
					cv.put("usercode", employee.getUsercode());
					cv.put("username", employee.getUsername());
					cv.put("sex", employee.getSex());
					cv.put("pinyin", pinyinHelper.getPinYin(employee.getUsername()));
					cv.put("username_en", PinyinHelper.getNamePinYinFull(employee.getUsername()));
					cv.put("dimission", 0);
					// Update first and insert only on a miss, so existing rows keep their other
					// columns; user_id and enterpriseid are added only for new rows.
					if (sdb.update("im_user", cv, "user_id=?", args) == 0) {
						cv.put("user_id", employee.getUserid());
						cv.put("enterpriseid", companyid);
						sdb.insert("im_user", null, cv);
					}
				} else {
					cv.put("dimission", 1);
					// A departed user with no row is not inserted; the update just changes 0 rows.
					sdb.update("im_user", cv, "user_id=?", args);
				}
			}
			// If any row throws, endTransaction runs without this mark and every change in the
			// batch is rolled back.
			sdb.setTransactionSuccessful();
		} finally {
			sdb.endTransaction();
		}
	}

	/**
	 * Called once per downloaded page; end marks the last page.
	 */
	public void syncEmployee(ArrayList<ChangeEmployee> employees, boolean end) {
		synchronized (queue) {
			// The end flag is set and the page added under the same lock, so run drains the last
			// page before it exits.
			if (end) {
				isRunning = false;
			}
			queue.add(employees);
			queue.notifyAll();
		}
	}
}
