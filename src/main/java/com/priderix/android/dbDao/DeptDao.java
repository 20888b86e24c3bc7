/*
 * Stores the department tree in the Department table through an ORMLite Dao for Dept; a Dept's id
 * is matched against the deptID column, and parentID links it to its parent. The bulk writers run
 * inside callBatchTasks. Those given a Handler report progress as a running percentage across an
 * import split over several calls: size is how many items earlier calls handled, and sum is the
 * total over all calls. addDept and addDept2 print and swallow errors, while upDept and dlDept
 * rethrow them wrapped in RuntimeException.
 */
package com.priderix.android.dbDao;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.utility.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DeptDao {
	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<Dept, Integer> dao;
	public final String TAG = "DeptDao";

	public DeptDao(Context mContext) {
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(mContext);
			}
			dao = helper.findDao(Dept.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同一deptID有多行时删除其中_id最小的一行
	 */
	public void deleteSamedate() {
		try {
			// Each call removes one row per duplicated deptID, the one with the lowest _id; for
			// example, rows with _id 4, 9 and 12 for one deptID leave 9 and 12.
			dao.executeRaw("delete from Department where _id in (select min (_id) as id from Department group by deptID having count(deptID)>1)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addDept(final List<Dept> depts) {
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					try {
						for (Dept temp : depts) {
							if (temp != null) {
								// createIfNotExists checks the entity's _id, the key that upDept
								// copies across, not deptID, so a department arriving with an
								// unset _id is inserted even if its deptID is already stored.
								dao.createIfNotExists(temp);
							}
						}
					} catch (SQLException e) {
						// An SQLException ends the loop but is only printed, so the batch returns
						// normally and rows written before the failure stay.
						e.printStackTrace();
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same progress reporting as ContactDao.addContact2: size is the count handled before, sum the
	 * overall total, and what=103 carries the percent each time it rises.
	 */
	public void addDept2(final List<Dept> depts, final int size, final int sum, final Handler mHandler) {
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					try {
						// i starts at the count handled by earlier calls, so the percentage covers
						// the whole import; with size 200 and sum 400, the first item here gives
						// 201*100/400 = 50.
						int i = size;
						// percent restarts at 0 in each call, so the first item of a later call
						// always sends a message, even when the figure equals the previous call's
						// last one.
						int percent = 0;
						for (Dept temp : depts) {
							i++;
							if (temp != null) {
								dao.createIfNotExists(temp);
							}
							// Null entries still advance the count, so the total can reach sum
							// even when some items are skipped.
							percent = sendProgress(i, sum, percent, mHandler);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按deptID更新部门，不存在则新增
	 */
	public void upDept(final List<Dept> depts, final int size, final int sum, final Handler mHandler) {
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					try {
						int i = size;
						int percent = 0;
						for (Dept temp : depts) {
							i++;
							if (temp != null) {
								Log.log(TAG, (i - size) + "更新部门=" + temp.id);
								// Looks up the stored row by deptID and copies its _id into the
								// incoming object, so update overwrites that row rather than
								// adding another.
								Dept old = dao.queryBuilder().where().eq("deptID", temp.id).queryForFirst();
								if (old == null) {
									dao.createIfNotExists(temp);
								} else {
									temp._id = old._id;
									dao.update(temp);
								}
							}
							percent = sendProgress(i, sum, percent, mHandler);
						}
					} catch (SQLException e) {
						e.printStackTrace();
						// Rethrown so that callBatchTasks fails and the outer catch converts the
						// error into a RuntimeException for the caller.
						throw e;
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 按deptID删除部门
	 */
	public void dlDept(final List<Dept> depts, final int size, final int sum, final Handler mHandler) {
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					try {
						int i = size;
						int percent = 0;
						for (Dept temp : depts) {
							i++;
							DeleteBuilder<Dept, Integer> deleteBuilder = dao.deleteBuilder();
							// Deletes every row with this deptID, duplicates included; the entries
							// must be non-null, since temp.id is read without a check.
							deleteBuilder.where().eq("deptID", temp.id);
							deleteBuilder.delete();
							Log.log(TAG, (i - size) + "删除部门=" + temp.id);
							percent = sendProgress(i, sum, percent, mHandler);
						}
					} catch (SQLException e) {
						e.printStackTrace();
						throw e;
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private int sendProgress(int i, int sum, int percent, Handler mHandler) {
		// Integer division: with sum 400, items 1 to 3 give 0 and item 4 gives 1, so a message
		// goes out only when the whole-number percentage rises. sum must be above zero and
		// mHandler non-null.
		if (percent < ((i * 100) / sum)) {
			percent = (i * 100) / sum;
			// The message is taken from the Handler's pool and handled on that Handler's thread,
			// not inside the batch.
			Message m = mHandler.obtainMessage();
			m.what = 103;
			m.arg1 = percent;
			mHandler.sendMessage(m);
		}
		return percent;
	}

	/**
	 * 根据部门id获取部门，没有时为null
	 */
	public Dept getUserDept(int deptID) {
		Dept dept = null;
		try {
			dept = dao.queryBuilder().where().eq("deptID", deptID).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dept;
	}

	/**
	 * 获取公司的顶级部门：上级部门为parentID的第一个部门
	 */
	public Dept getHXDept(int parentID) {
		Dept dept = null;
		try {
			// No order is set, so when several departments share this parentID, the one returned
			// is whichever row the database gives first.
			dept = dao.queryBuilder().where().eq("parentID", parentID).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return dept;
	}

	/**
	 * 顶级部门下的所有部门（直属下级）
	 */
	public List<Dept> getAllDepts(int parentID) {
		return getUserDeptAllChildDept(parentID);
	}

	/**
	 * 部门的直属下级部门；返回ArrayList
	 */
	public List<Dept> getUserDeptAllChildDept(int deptID) {
		// This empty list is what a failed query returns; a successful query replaces it with
		// ORMLite's result.
		List<Dept> list = new ArrayList<Dept>();
		try {
			list = dao.queryBuilder().where().eq("parentID", deptID).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
