/*
 * Collects pages of employee–department records handed in through syncEmployeeDept and writes them
 * all to the local database in one transaction once input stops. run drains the shared queue under
 * its monitor into a single list until the producer has flagged the last page or a 40-second wait
 * passes with nothing queued. It then broadcasts download step 3 and saves the records. Only if
 * the end flag was seen does it store dutimestamp as the company's update time. Records of update
 * type 1 or 2 are written to im_dept_user and im_user, and every other type removes the department
 * link and marks the user as departed.
 */
package com.ralnozo.ecloud.service;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.model.UserDept;
import com.ralnozo.ecloud.store.DatabaseHelper;
import com.ralnozo.ecloud.store.OrganizationDAO;
import com.ralnozo.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import opensource.jpinyin.PinyinHelper;

/**
 * 员工与部门关系数据同步线程
 */
public final class EmployeeDeptSync extends Thread {
	/**
	 * Pages pushed by syncEmployeeDept, consumed in FIFO order by run; the Vector's own monitor
	 * guards it and carries the wait/notify handshake between the two threads.
	 */
	private Vector<ArrayList<UserDept>>	queue	= new Vector<ArrayList<UserDept>>();
	private PinyinHelper				pinyinHelper;
	/**
	 * Set true when run starts and cleared by syncEmployeeDept when the last page is passed; read
	 * and written only inside synchronized(queue).
	 */
	private boolean						isRunning;
	private SharedPreferences 			sharedPreferences;
	private SynsCompleteCallback		completeCallback;
	/**
	 * Id of the signed-in user, whose im_user row only gets its pinyin columns refreshed instead
	 * of the update-then-insert path.
	 */
	private int 		mUserId;
	private int    	 	companyid;
	/**
	 * Saved as the company's dept-user update time, but only after a run that reached the end
	 * flag.
	 */
	private int 		dutimestamp;
	private DatabaseHelper 				helper;
	
	public EmployeeDeptSync(int userId, int companyid, int dutimestamp, SharedPreferences sharedPreferences) {
		this.mUserId = userId;
		this.companyid = companyid;
		this.sharedPreferences = sharedPreferences;
		this.dutimestamp = dutimestamp;
		helper = DatabaseHelper.getInstance(ECloudApp.i());
	}

	public void setCompleteCallback(SynsCompleteCallback completeCallback) {
		this.completeCallback = completeCallback;
	}

	@Override
	public void run() {
		DBLog.writeLoseMesage("员工与部门关系同步线程开始");
		ArrayList<UserDept> list= new ArrayList<UserDept>();
		long beginTime = System.currentTimeMillis();
		int page = 0;
		isRunning = true;
		ArrayList<UserDept> tmpList = null;
		ECloudApp ecloud = ECloudApp.i();
		// Becomes true only when the queue is empty and the end flag has been seen; a timeout or
		// interruption leaves it false.
		boolean finished = false;
		while (true) {
			synchronized (queue) {
				if (queue.isEmpty()) {
					if (isRunning) {
						try {
							// Interruption is swallowed; after a timeout or interrupt an empty
							// queue falls to the else branch below and ends the loop as an
							// incomplete sync.
							queue.wait(40000);
						} catch (InterruptedException e) {
						}
					} else {
						finished = true;
						break;
					}

				}
				if (!queue.isEmpty()) {
					// A null page adds nothing but still counts toward the page total.
					tmpList = queue.remove(0);
					if (tmpList != null) {
						list.addAll(tmpList);
					}
					System.out.println(page);
					page++;
				} else {
					break;
				}
			}
		}
		DBLog.writeLoseMesage("员工与部门关系同步下载结束");
		ecloud.SetOrgDownloadStep(3);		
		Intent intent = new Intent();
		intent.setAction("com.wanda.ecloud.im.download.step");
		intent.putExtra("step", 3);
		ecloud.sendBroadcast(intent);

		// Runs even when the loop ended by timeout, so partially received records are saved while
		// the company update time below stays unchanged.
		saveUserDepts(list);
		if (finished) {
			ECloudApp.i().getCompanyInfo().setduupdatetime(dutimestamp);
			OrganizationDAO.getInstance().saveCompanyInfo();					
		}
		// Invoked for both complete and timed-out runs.
		if (null != completeCallback) {
			completeCallback.onSynsComplete();
		}
		if (null != pinyinHelper) {
			pinyinHelper = null;
		}
		System.gc();
		System.runFinalization();
		Log.i("ecloud", "员工与部门关系同步线程结束，total pages=" + page);
		long time = (System.currentTimeMillis() - beginTime) / 1000;
		DBLog.writeLoseMesage("员工与部门关系同步线程结束，total pages=" + page + "，用时:" + time + "秒");
	}

	private void saveUserDepts(ArrayList<UserDept> userDepts) {
		for (UserDept dept : userDepts) {
			System.out.println("4getUsername   dept===>>"+dept.getUsername());
			System.out.println("4getUpdatetype dept===>>"+dept.getUpdatetype());
			System.out.println("4getDeptid   dept===>>"+dept.getDeptid());
			System.out.println("4getPhone   dept===>>"+dept.getPhone());
			if(dept.getDeptid()==99999){
			}
		}
		// "replace into" overwrites a conflicting dept-user row; "insert or ignore" leaves an
		// existing user row untouched, which is why that row is refreshed by an update first.
		String sql_dept_user = "replace into im_dept_user(deptid,user_id,rank_id,work_id,region_id) values(?,?,?,?,?)";
		String sql_user = "insert or ignore into im_user(user_id,usercode,username,album,enterpriseid,sex,pinyin,username_en,phone) values(?,?,?,?,?,?,?,?,?)";
		
		// one bind argument per placeholder of sql_user
		Object[] user_obj = new Object[9];
		// Argument arrays are reused for every record; each field is overwritten per record, and
		// user_obj[7] is filled only on the branch that executes sql_user.
		Object[] user_dept_obj = new Object[5];
		String username_en = null;
		String pinyin = null;
		String sql_delete = "delete from im_dept_user where deptid=? and user_id=?";

		// setDimission obtains a database the same way and issues its updates while this
		// transaction is open.
		SQLiteDatabase sdb =helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
		sdb.beginTransaction();//手动设置开始事务
		try {
			Iterator<UserDept> iter = userDepts.iterator();
			while (iter.hasNext()) {
				UserDept userDept = iter.next();
				user_dept_obj[0] = userDept.getDeptid();
				user_dept_obj[1] = userDept.getUserid();
				user_dept_obj[2] = userDept.getRankid();
				user_dept_obj[3] = userDept.getWorkid();
				user_dept_obj[4] = userDept.getAreaid();
				if(userDept.getUpdatetype()==2 ){
					String static_string_update = "更新人员执行========>>>";
					System.out.println(static_string_update+userDept.getUsername());
				}
				// Type 1 or 2 adds or refreshes the user; any other value, including 0, is handled
				// as a departure.
				if(userDept.getUpdatetype()==1 || userDept.getUpdatetype()==2 ){//1  入职
					sdb.execSQL(sql_dept_user, user_dept_obj);

					// 同时插入im_user
					user_obj[0] = userDept.getUserid(); // user_id
					user_obj[1] = userDept.getUsercode();// usercode
					user_obj[2] = userDept.getUsername();// username
					user_obj[3] = userDept.getLogourl(); // album
					user_obj[4] = companyid; // enterpriseid
					user_obj[5] = userDept.getSex();// sex
					user_obj[6] = userDept.getUsernameEn();// pinyin
					user_obj[8] = userDept.getPhone();// phone
					if (null == pinyinHelper) {
						pinyinHelper = new PinyinHelper();
					}
				
					// For the signed-in user no row is inserted; only pinyin and username_en are
					// recomputed from the name.
					if (mUserId == userDept.getUserid()) {
					
						pinyin = pinyinHelper.getPinYin(userDept.getUsername());
						sdb.execSQL("update im_user set pinyin=? where user_id=?", new Object[] { pinyin, userDept.getUserid() });
						username_en = PinyinHelper.getNamePinYinFull(userDept.getUsername());
						sdb.execSQL("update im_user set username_en=? where user_id=?", new Object[] { username_en, userDept.getUserid() });
					} else {
						pinyin = pinyinHelper.getPinYin(userDept.getUsername());
						user_obj[6] = pinyin;
						username_en = PinyinHelper.getNamePinYinFull(userDept.getUsername());
						user_obj[7] = username_en;
					
						// Update first, then insert-or-ignore. An existing row gets the fresh
						// fields, with username_en copied from the record, and a new user gets a
						// full row whose pinyin columns are computed from the name.
						ContentValues cv = new ContentValues();
						cv.put("usercode", userDept.getUsercode());
						cv.put("username", userDept.getUsername());
						cv.put("sex", userDept.getSex());
						cv.put("username_en", userDept.getUsernameEn());
						if(userDept.getUsername().contains("詹")){
							System.out.println("66get====>>>getUsername==="+">>"+userDept.getUsername());
							System.out.println("66get====>>>getPhone==="+">>"+userDept.getPhone());
						}
						cv.put("phone", userDept.getPhone());
						sdb.update("im_user", cv, "user_id=?", new String[]{ userDept.getUserid() + "" });
						sdb.execSQL(sql_user, user_obj);
					}
					// Marks the user active again, also when they were previously flagged as
					// departed.
					setDimission(userDept, 0);
				}else{//离职
					String static_string_lizhi = "离职人员执行========>>>";
					System.out.println(static_string_lizhi+userDept.getUsername());
					// Only this department link is removed; the im_user row stays and is flagged
					// dimission 1.
					sdb.execSQL(sql_delete,
							new Object[] { userDept.getDeptid(), userDept.getUserid() });
					setDimission(userDept, 1);
				}
				// Empties the passed list as records are processed.
				iter.remove();
			}
			// Without this mark, endTransaction rolls back every write made above, for example
			// when any statement throws.
			sdb.setTransactionSuccessful();
		} finally {
			sdb.endTransaction();//处理完成
		}
	}

	/**
	 * 设置离职状态，在数据库
	 *
	 * @param userDept
	 */
	private void setDimission(UserDept userDept, int dimission) {
		// Errors are printed and swallowed so one failed flag update does not stop the caller's
		// loop.
		try{
			ContentValues cv = new ContentValues();
			cv.put("dimission", dimission);
			SQLiteDatabase sdb =helper.getWritableDatabase("YOUR_DATABASE_PASSWORD");
			sdb.update("im_user", cv, "user_id = ? ", new String[] {userDept.getUserid() + ""});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Called once per downloaded page; pass isSyncEnd true with the last page so run finishes
	 * after draining instead of waiting out its timeout.
	 */
	public void syncEmployeeDept(ArrayList<UserDept> userdept, boolean isSyncEnd) {

		synchronized (queue) {
			if (isSyncEnd) {
				isRunning = false;
			}

			queue.add(userdept);
			queue.notifyAll();
		}
	}
}
