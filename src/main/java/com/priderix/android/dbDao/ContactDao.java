/*
 * Stores and reads directory contacts in the Contact table through an ORMLite Dao. For bulk
 * loading, addJsonContact splits the list into chunks of at most 100, and add turns each chunk
 * into one raw INSERT … SELECT … UNION ALL statement. addContact, addContact2, upContact and
 * dlContact instead work row by row inside callBatchTasks; the last three send progress
 * percentages to a Handler. Lookup helpers query by userID, imkey, pinyin name or a caller-chosen
 * column. getUserDeptAllPerson lists a department's members in their per-department order, and the
 * profile methods copy a MyProfileEntity onto a Contact for insert or update.
 */
package com.priderix.android.dbDao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.priderix.android.DBmodel.Contact;
import com.priderix.android.DBmodel.Dept;
import com.priderix.android.db.DatabaseHelper;
import com.priderix.android.model.MyProfileEntity;
import com.priderix.android.utility.Log;
import com.priderix.android.utility.Utils;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactDao {
	DatabaseHelper helper = DatabaseHelper.getInstance();
	private Dao<Contact, Integer> dao;
	public final String TAG = "ContactDao";
	/**
	 * Kept so DeptDao and LoginDao can be created later in getUserDept and updateAvatar.
	 */
	private Context mContext;
	public ContactDao(Context mContext) {
		this.mContext = mContext;
		try {
			if (helper == null) {
				helper = DatabaseHelper.getInstance(mContext);
			}
			dao = helper.findDao(Contact.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
 	/**
 	 * 删除连接表
 	 */
 	public void deleteJoinTable(){
 		try {
			dao.executeRaw("drop table newcontact");
		} catch (SQLException e) {
			e.printStackTrace();
		}
 	}
	public void deleteSamedate() {

		try {

			// For each userid with more than one row, deletes only the row with the smallest _id;
			// a userid with three rows still has two after one call.
			dao.executeRaw("delete from contact where _id in (select min (_id) as id from contact group by userid having count(userid)>1)");

		} catch (SQLException e) {

			e.printStackTrace();
		}

	}
	// Wraps a value as an SQL string literal, doubling embedded quotes
	private static String quote(Object value) {
		// String.valueOf turns null into the text null, so a missing field is stored as the string
		// 'null'; every value becomes a String, so MessageFormat never applies locale number
		// formatting to it.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
 	public void add(List<Contact> contactsSub){
			StringBuffer sb = new StringBuffer();
			// The 26 columns line up by position with placeholders {0} to {25} below, so adding or
			// reordering a column means changing both lists together.
			sb.append("insert into Contact "+"" +
					"(updateTime,address,fullName,userIcon,userIconBig,birthday,deleteTime,deptName,email,firstName,title,workPhone," +
					"sign,fullPinYinName,lastName,phone,person_code_mdm,jobLevel,isDelete,status,userID,gender,deptID,unavailable,imkey,orderby) ");

			for (Contact nc : contactsSub) {
				// all_name is set on each passed contact before it is read as the fullName value.
				nc.all_name = Utils.jointName(nc.last_name, nc.first_name);//添加全名字段
				// Each contact appends one 'select … union all ' row; two contacts give 'insert …
				// select A union all select B union all '.
				String sql = MessageFormat.format("select {0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14},{15},{16},{17},{18},{19},{20},{21},{22},{23},{24},{25} union all "
						, quote(nc.update_time), quote(nc.addr), quote(nc.all_name),
						quote(nc.avatar),quote(nc.avatar_big),quote(nc.birthday),quote(nc.delete_time),quote(nc.dept_name),quote(nc.email),quote(nc.first_name),
						quote(nc.title),quote(nc.tel),quote(nc.sign),quote(nc.person_id_mdm),
						quote(nc.last_name),quote(nc.mobile),quote(nc.person_code_mdm),quote(nc.job_level),quote(nc.is_delete),quote(nc.status),quote(nc.id),
						quote(nc.gender),quote(nc.dept_id),quote(nc.unavailable),quote(nc.imkey),quote(nc.orderby));
				sb.append(sql);
			}
			String contact_sql = sb.toString();
			// Cuts the trailing ' union all ' and ends the statement; this needs at least one
			// appended contact, which addJsonContact ensures.
			contact_sql = contact_sql.substring(0,
					contact_sql.length() - " union all ".length())
					+ ";";

			Log.log(TAG, "contact_sql＝＝"+contact_sql);

			try {
				dao.executeRaw(contact_sql);
				Log.log(TAG, "插入联系人到new表成功"+contact_sql);
			} catch (SQLException e) {
				Log.log(TAG, "插入联系人到new表失败");
				e.printStackTrace();
				// A failed insert is rethrown unchecked, so the caller's import stops.
				throw new RuntimeException(e);
			}
	}

	public void addJsonContact(List<Contact> contacts) {
		// Each statement holds at most 100 rows; 250 contacts run as [0,100), [100,200), then the
		// remainder [200,250). An empty list inserts nothing.
		if (contacts.size()<100&&contacts.size()>0){
			List<Contact> contactsSub = contacts.subList(0, contacts.size());
			add(contactsSub);
		}else if (contacts.size()>=100){
			for (int i=0;i<contacts.size()/100;i++){
				List<Contact> contactsSub = contacts.subList(i*100, (i+1)*100);
				add(contactsSub);
			}
			if (contacts.size()%100!=0){
				List<Contact> contactsSub = contacts.subList((contacts.size()/100)*100, contacts.size());
				add(contactsSub);
			}
		}
	}
	public void addContact(final List<Contact> contacts){
		try {
			// callBatchTasks runs the loop as one batch; null entries are skipped, and
			// createIfNotExists leaves out a contact whose ID value is already stored.
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					try {
						int i =0;
						for (Contact temp:contacts) {
							if(temp!=null){
								temp.all_name = Utils.jointName(temp.last_name, temp.first_name);//添加全名字段
								Log.log(TAG, "新插入联系人="+i++);
								dao.createIfNotExists(temp);
							}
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
	public void addContact2(final List<Contact> contacts,final int size,final int sum,final Handler mHandler){
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					try {
						// i starts at size, the count handled in earlier calls, so the percentage
						// covers the whole job of sum contacts. With size 0 and sum 200, the third
						// contact gives 300/200 = 1 and sends arg1 1. A message goes out only when
						// the whole-number percent rises.
						int i =size;
						int percent = 0;
						for (Contact temp:contacts) {
							// Counted before the null check, so null entries still advance the
							// progress.
							i++;
							if(temp!=null){
								temp.all_name = Utils.jointName(temp.last_name, temp.first_name);//添加全名字段
								Log.log(TAG, "新插入联系人="+(i-size));
								dao.createIfNotExists(temp);
							}
							if (percent < ((i*100)/sum)) {
								percent = (i*100)/sum;
								Message m = mHandler.obtainMessage();
								m.what = 103;
								m.arg1 = percent;
								mHandler.sendMessage(m);
							}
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
	public void upContact(final List<Contact> contacts,final int size,final int sum,final Handler mHandler){
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					try {
						int i =size;
						int percent = 0;
						for (Contact temp:contacts) {
							i++;
							if(temp!=null){
								temp.all_name = Utils.jointName(temp.last_name, temp.first_name);//添加全名字段
								Log.log(TAG, (i-size)+"更新联系人="+temp.id);
								Contact mContact= new Contact();
								// Finds an existing row by userID; when one is found, the incoming
								// contact takes its _id so update rewrites that row instead of
								// adding another.
								mContact = dao.queryBuilder().where().eq("userID", temp.id).queryForFirst();
								if(mContact==null){
									dao.createIfNotExists(temp);
								}else{
									temp._id = mContact._id;
									dao.update(temp);
								}
							}
								if (percent < ((i*100)/sum)) {
									percent = (i*100)/sum;
									Message m = mHandler.obtainMessage();
									m.what = 103;
									m.arg1 = percent;
									mHandler.sendMessage(m);
								}
						}
					} catch (SQLException e) {
						e.printStackTrace();
						// Rethrown so the batch fails, and the outer catch turns it into a
						// RuntimeException for the caller.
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
	public void dlContact(final List<Contact> contacts,final int size,final int sum,final Handler mHandler){
		try {
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					try {
						int i =size;
						int percent = 0;
						for (Contact temp:contacts) {
								i++;
								// Removes every row with this userid, duplicates included; entries
								// must not be null here.
								dao.executeRaw("delete from contact where userid = "+temp.id);
								Log.log(TAG, (i-size)+"删除联系人="+temp.id);
								if (percent < ((i*100)/sum)) {
									percent = (i*100)/sum;
									Message m = mHandler.obtainMessage();
									m.what = 103;
									m.arg1 = percent;
									mHandler.sendMessage(m);
								}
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
	/**
	 * 获取当前用户的部门
	 */
	public int getUserDept(String userID) {
		Contact user = null;
		try {
			user = dao.queryBuilder().where()
					.eq("userID", userID)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Returned when the user is not found or DeptDao does not know the user's department.
		int userDeptID = 418;
		if (null != user) {
			DeptDao mDeptDao = new DeptDao(mContext);
			Dept dept = mDeptDao.getUserDept(user.getDeptID());
			if (null != dept) {
				userDeptID = user.getDeptID();
			}
		}
		return userDeptID;
	}
	

	@SuppressLint("UseValueOf")
	public ArrayList<Contact> getUserDeptAllPerson(final int userDeptID) {
		ArrayList<Contact> list = new ArrayList<Contact>();
		try {
			StringBuilder sb_dept_id = new StringBuilder();
			int dept_id = userDeptID;
			// deptID stores ids wrapped in @ and separated by commas, e.g. '@12@,@34@', so
			// '%@34@%' matches dept 34 without also matching 134.
			sb_dept_id.append("%").append("@").append(dept_id).append("@").append("%");
			String like = sb_dept_id.toString();
			// The database orders by orderby, then fullPinYinName; Collections.sort is stable, so
			// that order remains among contacts with the same department rank.
			list = (ArrayList<Contact>) dao.queryBuilder().orderBy("orderby", true).orderBy("fullPinYinName", true).where().like("deptID", like).query();
			Collections.sort(list, new Comparator<Contact>() {
				@Override
				public int compare(Contact lhs, Contact rhs) {
					// order_by_dept is read in step with dept_id: the rank for userDeptID sits at
					// the same index, so dept_id '@12@,@34@' with order_by_dept '3,1' gives rank 1
					// for dept 34. Without order_by_dept, the dept id itself serves as the rank,
					// and 0 is used when userDeptID is not listed.
					String l_depts[] = lhs.dept_id.split(",");
					String r_depts[] = rhs.dept_id.split(",");
					String l_dept_orders[] = l_depts;
					String r_dept_orders[] =  r_depts;
					if (!TextUtils.isEmpty(lhs.order_by_dept)) {
						l_dept_orders = lhs.order_by_dept.split(",");
					}
					if (!TextUtils.isEmpty(rhs.order_by_dept)) {
						r_dept_orders = rhs.order_by_dept.split(",");
					}
					int l_order = 0;
					int r_order = 0;
					for (int i = 0; i < l_depts.length; i++) {
						int used_dept_id = Integer.parseInt(l_depts[i].replace("@", ""));
						if (used_dept_id == userDeptID) {
							l_order = Integer.parseInt(l_dept_orders[i].replace("@", ""));
							break;
						}
					}
					for (int i = 0; i < r_depts.length; i++) {
						int used_dept_id = Integer.parseInt(r_depts[i].replace("@", ""));
						if (used_dept_id == userDeptID) {
							r_order = Integer.parseInt(r_dept_orders[i].replace("@", ""));
							break;
						}
					}
					return (l_order - r_order);
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public long insertProfile(MyProfileEntity mEntity) {
		long insertedCount=0;
		try {
			// create returns the number of rows inserted; 0 remains when it throws.
			insertedCount=dao.create(getProfileVales(null,mEntity));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return insertedCount;
	}

	public Contact getProfileVales(Contact values, MyProfileEntity mEntity) {
		// A null target gives a fresh Contact for insert; a given one is overwritten field by
		// field for update, and its _id is kept.
		if (values == null) {
			values = new Contact();
		}
		values.id = mEntity.id;
		values.first_name = mEntity.first_name;
		values.last_name = mEntity.last_name;
		values.avatar = mEntity.avatar;
		values.dept_id = mEntity.dept_id;
		values.dept_name = mEntity.dept_name;
		values.title = mEntity.title;
		values.gender = mEntity.gender;
		values.mobile = mEntity.mobile;
		values.tel = mEntity.tel;
		values.sign = mEntity.sign;
		values.addr = mEntity.addr;
		values.email = mEntity.email;
		values.birthday = mEntity.birthday;
		// Always cleared rather than copied from the profile.
		values.delete_time = "";
		values.all_name = Utils.jointName(mEntity.last_name,mEntity.first_name);//添加全名字段
		values.is_delete = mEntity.is_delete;
		values.job_level = mEntity.job_level;
		values.status = mEntity.status;
		values.update_time = mEntity.update_time;
		values.person_id_mdm = mEntity.person_id_mdm;
		values.person_code_mdm = mEntity.person_code_mdm;
		values.unavailable = mEntity.unavailable;
		values.imkey = mEntity.imkey;
		values.orderby = mEntity.orderby;
		values.wechat_num = mEntity.wechat_num;
		values.is_show_wechat = mEntity.is_show_wechat;
		return values;
	}

	public void updateProfile(Contact values, MyProfileEntity mEntity) {
		try {
			dao.update(getProfileVales(values,mEntity));
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	public void updateProfile(Contact values) {
		try {
			dao.update(values);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	public void updateAvatar(String avatar, String avatar_big) {
		try {
			LoginDao loginDao = new LoginDao(mContext);
			// The current user comes from the stored login row; nothing is written when that user
			// has no Contact row.
			int userId = loginDao.queryLoginData().userID;
			Contact values = new Contact();
			values = queryUserIdData(userId);
			if (values != null) {
				values.avatar = avatar;
				values.avatar_big = avatar_big;
				dao.update(values);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public Contact queryUserIdData(int userID) {
		Contact values = null;
		try {
			values = dao.queryBuilder().where()
					.eq("userID", userID).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return values;
	}
	public Contact queryUserNameData(String userName) {
		Contact values = null;
		try {
			values = dao.queryBuilder().where()
					.eq("fullPinYinName", userName).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return values;
	}
	/**
	 * Column_name goes straight to eq as a column name, so it must name a column of the Contact
	 * table.
	 */
	public Contact queryContact(String Column_name,String Column_value){
		Contact values = null;
		try {
			values = dao.queryBuilder().where()
					.eq(Column_name, Column_value).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return values;
	}
	/**
	 * Searches contacts whose pinyin name, phone, department or full name
	 * contain the keyword's characters in order.
	 */
	public List<Contact> getContactSearchResultPerson(String keyword) {
		// Spaces are removed and % is put around and between the remaining characters, so 'zh s'
		// becomes '%z%h%s%', matching values that contain those characters in order with anything
		// between them.
		String result = keyword.replaceAll(" ", "");
		char[] c = result.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < c.length; i++) {
			if(i==0){
				sb.append("%"+c[i]+"%");
			}else{
				sb.append(c[i]+"%");
			}
		}
		String like = sb.toString();
		Log.log(TAG, "like="+like);
		List<Contact> list = new ArrayList<Contact>();
		try {
            // A match in any one of the four columns is enough; results are ordered by jobLevel
            // descending, then person_code_mdm ascending.
            list = dao.queryBuilder().orderBy("jobLevel", false).orderBy("person_code_mdm", true).where().like("fullPinYinName", like)
					.or().like("phone", like)
                    .or().like("deptName", like)
                    .or().like("fullName", like)
                    .query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public Contact getContactAttr( int userid) throws SQLException{
		Contact mContact = null;
		// A userid of 0 returns null without querying; SQLException reaches the caller here.
		if (userid!=0) {
			QueryBuilder<Contact, Integer> qb = dao.queryBuilder();
			Where<Contact,Integer> where = qb.where();
			where.eq("userID", userid);
			PreparedQuery<Contact> pq = qb.prepare();
			mContact =	dao.queryForFirst(pq);
		}
		return mContact;
	}

	public Contact getIMKEYContact( int imkey) {
		QueryBuilder<Contact, Integer> qb = dao.queryBuilder();
		Contact mContact =null;
		try {
			Where<Contact,Integer> where = qb.where();
			where.eq("imkey", imkey);
			PreparedQuery<Contact> pq = qb.prepare();
			mContact =	dao.queryForFirst(pq);
		} catch (SQLException e) {
            e.printStackTrace();

		}
		return mContact;
	}
    /**
     * key is used as the column name; no match returns null, and SQLException propagates.
     */
    public Contact getContactAttrFromString(String key,String v) throws SQLException{
        QueryBuilder<Contact, ?> qb = dao.queryBuilder();
        Contact mContact = null;
            Where<Contact,?> where = qb.where();
            where.eq(key, v);
            PreparedQuery<Contact> pq = qb.prepare();
            mContact =	dao.queryForFirst(pq);
        return mContact;
    }

}
