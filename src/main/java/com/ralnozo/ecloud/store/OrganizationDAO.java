/*
 * Stores login, company and config records, the organization tree, favourites, special and white
 * lists, common groups and fixed groups, all in the IM database reached through DatabaseHelper on
 * every call. Most single-row writes are upserts: update by key first, then insert with the key
 * added only when no row matched. Batch writes run in one transaction, so a failure rolls back the
 * whole batch. Writes that the UI watches notify the contacts, common-group or fixed-group URI
 * after the transaction ends. getEmployeeName falls back to LinkManager's user proxy and fills the
 * names of favourites and group members. The only instance state is superFixedGroupsLoading, which
 * links the pages of one large fixed-group download.
 */
package com.ralnozo.ecloud.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.im.activity.DeptElement;
import com.ralnozo.ecloud.im.data.CommonGroup;
import com.ralnozo.ecloud.im.data.Contact;
import com.ralnozo.ecloud.im.data.FixedGroup;
import com.ralnozo.ecloud.link.LinkManager;
import com.ralnozo.ecloud.link.model.UserInfo;
import com.ralnozo.ecloud.model.ChatModel;
import com.ralnozo.ecloud.model.CompanyInfo;
import com.ralnozo.ecloud.model.ConfigInfo;
import com.ralnozo.ecloud.model.DeptTree;
import com.ralnozo.ecloud.model.Employee;
import com.ralnozo.ecloud.model.LoginInfo;
import com.ralnozo.ecloud.model.UserRank;
import com.ralnozo.ecloud.model.UserRegion;
import com.ralnozo.ecloud.model.UserShortInfo;
import com.ralnozo.ecloud.model.UserWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Login, company and config records, the organization (im_user, im_dept, im_dept_user and the
 * rank, work and region dictionaries), favourites, special/white lists, common groups and fixed
 * groups. Names missing from im_user come from the host's contacts through the user proxy.
 */
public class OrganizationDAO {

	// database encryption key
	private static final String DB_KEY = "DB_KEY_PLACEHOLDER";

	/** im_favorite.favtype：常用联系人、常用部门、默认常用联系人 */
	private static final int FAV_CONTACT = 1;
	/**
	 * Default favourites are saved with userid 0 and are read without a user filter, so they apply
	 * to every user.
	 */
	private static final int FAV_DEPT = 2;
	private static final int FAV_DEFAULT = 6;

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, once, without locking.
	 */
	private static class OrganizationDAOHolder {
		private static final OrganizationDAO INSTANCE = new OrganizationDAO();
	}

	public static OrganizationDAO getInstance() {
		return OrganizationDAOHolder.INSTANCE;
	}

	/**
	 * Looked up per call, so the database follows whatever ECloudApp.i() returns at that time.
	 */
	private SQLiteDatabase writable() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getWritableDatabase(DB_KEY);
	}

	private SQLiteDatabase readable() {
		return DatabaseHelper.getInstance(ECloudApp.i()).getReadableDatabase(DB_KEY);
	}

	/*------------------------------ 登录信息 ------------------------------*/

	/**
	 * Saves the account used to log in; the row of userid becomes the last login.
	 */
	public void SaveLoginInfo(int userid, String usercode, int companyid, String loginName, String password, boolean saveFlag) {
		ContentValues v = new ContentValues();
		v.put("usercode", usercode);
		v.put("companyid", companyid);
		v.put("loginuser", loginName);
		v.put("password", password);
		// saveflag is stored as 1 or 0, and fillLoginInfo reads it back as an int.
		v.put("saveflag", saveFlag ? 1 : 0);
		// Seconds since the epoch; loadLastLoginInfo takes the row with the largest value as the
		// last login.
		v.put("logintime", System.currentTimeMillis() / 1000);
		saveLogin(userid, v);
	}

	/**
	 * 保存登录成功的用户：用户编码、企业和登录时间
	 */
	public void saveLoginInfo(Employee employee) {
		// Only usercode, companyid and logintime are set, so an existing row keeps its login name,
		// password, save flag and sync timestamps.
		ContentValues v = new ContentValues();
		v.put("usercode", employee.getUsercode());
		v.put("companyid", employee.getEnterpriseid());
		v.put("logintime", System.currentTimeMillis() / 1000);
		saveLogin(employee.getUserid(), v);
	}

	/**
	 * Saves the sync timestamps of the logged-in user.
	 */
	public void saveLoginInfoTimestamp(LoginInfo info) {
		ContentValues v = new ContentValues();
		v.put("freqcontacttime", info.getfreqcontacttime());
		v.put("defaultfreqcontacttime", info.getdefaultfreqcontacttime());
		v.put("freqdepttime", info.getfreqdepttime());
		v.put("vgrouptime", info.getvgrouptime());
		v.put("albumtime_self", info.getalbumtime_self());
		v.put("infotime_self", info.getinfotime_self());
		saveLogin(info.getUserid(), v);
	}

	/**
	 * userid is added to v only on the insert path, because on update the where clause already
	 * selects the row. The caller's ContentValues therefore gains a userid entry when a row is
	 * inserted.
	 */
	private void saveLogin(int userid, ContentValues v) {
		SQLiteDatabase db = writable();
		if (db.update("im_login", v, "userid=?", new String[] { String.valueOf(userid) }) == 0) {
			v.put("userid", userid);
			db.insert("im_login", null, v);
		}
	}

	/**
	 * Fills info from the stored row of info.getUserid(); nothing changes when there is none.
	 */
	public void loadLoginInfo(LoginInfo info) {
		Cursor c = readable().rawQuery("select * from im_login where userid=?",
				new String[] { String.valueOf(info.getUserid()) });
		if (c.moveToFirst()) {
			fillLoginInfo(c, info);
		}
		c.close();
	}

	/**
	 * Fills info, user id included, from the most recent login; nothing changes when no one has
	 * logged in yet.
	 */
	public void loadLastLoginInfo(LoginInfo info) {
		// The largest logintime wins, so each save through SaveLoginInfo or saveLoginInfo moves
		// that user to the top.
		Cursor c = readable().rawQuery("select * from im_login order by logintime desc limit 1", null);
		if (c.moveToFirst()) {
			info.setUserid(getInt(c, "userid"));
			fillLoginInfo(c, info);
		}
		c.close();
	}

	/**
	 * Reads columns by name from select *, so each of these names must exist in im_login.
	 */
	private void fillLoginInfo(Cursor c, LoginInfo info) {
		info.setUsercode(getString(c, "usercode"));
		info.setCompanyid(getInt(c, "companyid"));
		info.setLoginName(getString(c, "loginuser"));
		info.setLoginPassword(getString(c, "password"));
		info.setSaveFlag(getInt(c, "saveflag"));
		info.setfreqcontacttime(getInt(c, "freqcontacttime"));
		info.setdefaultfreqcontacttime(getInt(c, "defaultfreqcontacttime"));
		info.setfreqdepttime(getInt(c, "freqdepttime"));
		info.setvgrouptime(getInt(c, "vgrouptime"));
		info.setalbumtime_self(getInt(c, "albumtime_self"));
		info.setinfotime_self(getInt(c, "infotime_self"));
	}

	/*------------------------------ 企业、配置 ------------------------------*/

	/**
	 * Loads the timestamps of info.getcompanyid(); a company never stored gets 0 everywhere.
	 */
	public void loadCompanyInfo(CompanyInfo info) {
		Cursor c = readable().rawQuery("select * from im_company where companyid=?",
				new String[] { String.valueOf(info.getcompanyid()) });
		if (c.moveToFirst()) {
			info.setdupdatetime(getInt(c, "dupdatetime"));
			info.setuupdatetme(getInt(c, "uupdatetime"));
			info.setduupdatetime(getInt(c, "duupdatetime"));
			info.setalbumtime(getInt(c, "albumtime"));
		} else {
			info.setdupdatetime(0);
			info.setuupdatetme(0);
			info.setduupdatetime(0);
			info.setalbumtime(0);
		}
		c.close();
	}

	/**
	 * Saves the application's current CompanyInfo.
	 */
	public void saveCompanyInfo() {
		CompanyInfo info = ECloudApp.i().getCompanyInfo();
		ContentValues v = new ContentValues();
		v.put("dupdatetime", info.getdupdatetime());
		v.put("uupdatetime", info.getuupdatetme());
		v.put("duupdatetime", info.getduupdatetime());
		v.put("albumtime", info.getalbumtime());
		SQLiteDatabase db = writable();
		// Upsert keyed by companyid; the id is added to v only when inserting.
		if (db.update("im_company", v, "companyid=?", new String[] { String.valueOf(info.getcompanyid()) }) == 0) {
			v.put("companyid", info.getcompanyid());
			db.insert("im_company", null, v);
		}
	}

	/**
	 * Loads the font, font size and chat background the user chose; unchanged when none is stored.
	 */
	public void loadConfigInfo(int userid, ConfigInfo info) {
		Cursor c = readable().rawQuery("select * from im_config where userid=?",
				new String[] { String.valueOf(userid) });
		if (c.moveToFirst()) {
			info.setFont(getInt(c, "font"));
			info.setFontSize(getInt(c, "fontsize"));
			info.setBackground(getString(c, "background"));
		}
		c.close();
	}

	/**
	 * Saves the font, font size and chat background of the application's ConfigInfo for userid.
	 */
	public void saveConfigInfo(int userid) {
		ConfigInfo info = ECloudApp.i().getConfigInfo();
		ContentValues v = new ContentValues();
		v.put("font", info.getFont());
		v.put("fontsize", info.getFontSize());
		v.put("background", info.getBackground());
		SQLiteDatabase db = writable();
		if (db.update("im_config", v, "userid=?", new String[] { String.valueOf(userid) }) == 0) {
			v.put("userid", userid);
			db.insert("im_config", null, v);
		}
	}

	/*------------------------------ 人员 ------------------------------*/

	/**
	 * Never null: a user not in im_user comes back with only the id (initialize 0), so the caller
	 * asks the server for the details. Carries the name of the user's first department.
	 */
	public Employee getEmployee(int userid) {
		return getEmployeeWithShortDept(0, userid);
	}

	/**
	 * As getEmployee, with the name of the department and of its parent. deptid 0 takes the
	 * user's first department.
	 */
	public Employee getEmployeeWithShortDept(int deptid, int userid) {
		// The id is set before the query, so a user with no row still comes back with it, and
		// every other field keeps the Employee defaults.
		Employee employee = new Employee();
		employee.setUserid(userid);
		SQLiteDatabase db = readable();
		Cursor c = db.rawQuery("select * from im_user where user_id=?", new String[] { String.valueOf(userid) });
		if (c.moveToFirst()) {
			employee.setUsercode(getString(c, "usercode"));
			employee.setUsername(getString(c, "username"));
			employee.setUsernameEn(getString(c, "username_en"));
			employee.setSex(getInt(c, "sex"));
			employee.setSign(getString(c, "sign"));
			employee.setEnterpriseid(getInt(c, "enterpriseid"));
			employee.setAlbumUpdateTime(getInt(c, "seralbumupdatetime"));
			employee.setInitialize(getInt(c, "initialize"));
		}
		c.close();
		if (deptid == 0) {
			// The left join on the parent keeps root departments, whose parentname is then null.
			// The order by sequence with limit 1 picks the department with the smallest sequence;
			// for example, memberships in departments with sequence 3 and 1 give the one with 1.
			c = db.rawQuery("select d.deptname, p.deptname as parentname from im_dept_user du join im_dept d on du.deptid=d.deptid"
					+ " left join im_dept p on d.parentid=p.deptid where du.user_id=? order by d.sequence limit 1",
					new String[] { String.valueOf(userid) });
		} else {
			// An explicit deptid is used as given; the query does not check that the user is a
			// member of it.
			c = db.rawQuery("select d.deptname, p.deptname as parentname from im_dept d left join im_dept p on d.parentid=p.deptid"
					+ " where d.deptid=?", new String[] { String.valueOf(deptid) });
		}
		// With no department row, deptname and parentname stay unset.
		if (c.moveToFirst()) {
			employee.setDeptname(getString(c, "deptname"));
			employee.setParentname(getString(c, "parentname"));
		}
		c.close();
		return employee;
	}

	/**
	 * 用户姓名：先查 im_user，没有时查宿主通讯录；都没有时为 ""
	 */
	public String getEmployeeName(int userid) {
		String name = null;
		Cursor c = readable().rawQuery("select username from im_user where user_id=?",
				new String[] { String.valueOf(userid) });
		if (c.moveToFirst()) {
			name = c.getString(0);
		}
		c.close();
		// isEmpty covers a missing row, a NULL name and an empty name, so any of them falls back
		// to the host's contacts.
		if (TextUtils.isEmpty(name)) {
			UserInfo user = LinkManager.getUserProxy().getUserInfo(ECloudApp.i(), userid);
			if (user != null) {
				name = user.getUserName();
			}
		}
		return name == null ? "" : name;
	}

	/**
	 * Null when the user is known neither to im_user nor to the host's contacts.
	 */
	public UserShortInfo getUserShortInfo(int userid) {
		String name = getEmployeeName(userid);
		// An empty name means neither source knew the user, so there is nothing to return.
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		UserShortInfo info = new UserShortInfo();
		info.setUsername(name);
		return info;
	}

	/**
	 * userid as text; null when it is not a number or the user is unknown.
	 */
	public UserShortInfo getUserShortInfo(String userid) {
		try {
			// trim accepts surrounding spaces. Text that is not a number and null text both throw,
			// and the catch turns either into null.
			return getUserShortInfo(Integer.parseInt(userid.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Stores the details downloaded from the server (Out0045); albumUpdateTime is the server's
	 * avatar version.
	 */
	public void updateEmployee(Employee employee) {
		ContentValues v = new ContentValues();
		v.put("usercode", employee.getUsercode());
		v.put("username", employee.getUsername());
		v.put("username_en", employee.getUsernameEn());
		v.put("sex", employee.getSex());
		v.put("sign", employee.getSign());
		v.put("enterpriseid", employee.getEnterpriseid());
		v.put("seralbumupdatetime", employee.getAlbumUpdateTime());
		v.put("initialize", employee.getInitialize());
		// Upsert: a user not yet stored gets a new im_user row with these columns and user_id.
		saveUser(employee.getUserid(), v);
		ECloudApp.i().getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
	}

	/**
	 * A profile field changed by a user (Out0093 notice). type: 0 签名, 1 性别, 3 办公电话, 4 手机,
	 * 5 邮箱, 6 传真, 7 地址, 8 家庭电话, 9 紧急电话; other types are not kept locally.
	 */
	public void updateContactInfo(int type, String content, int contactid) {
		String column;
		// Type 2 and any value not listed reach default and return without writing or notifying.
		switch (type) {
		case 0:
			column = Contact.ContactColumns.SIGN;
			break;
		case 1:
			column = Contact.ContactColumns.SEX;
			break;
		case 3:
			column = Contact.ContactColumns.TEL;
			break;
		case 4:
			column = Contact.ContactColumns.PHONE;
			break;
		case 5:
			column = Contact.ContactColumns.EMAIL;
			break;
		case 6:
			column = Contact.ContactColumns.FAX;
			break;
		case 7:
			column = Contact.ContactColumns.ADDRESS;
			break;
		case 8:
			column = Contact.ContactColumns.HOUSETEL;
			break;
		case 9:
			column = Contact.ContactColumns.EMERGENCYTEL;
			break;
		default:
			return;
		}
		ContentValues v = new ContentValues();
		v.put(column, content);
		// Upsert, so a contact with no im_user row gets one holding only user_id and this column.
		saveUser(contactid, v);
		ECloudApp.i().getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
	}

	/**
	 * Local avatar version (the one downloaded); 0 when none.
	 */
	public int getAlbumUpdateTime(int userid) {
		// Together with getSerAlbumUpdateTime this gives both avatar versions of a user, each read
		// from its own column.
		return getUserInt(userid, "albumupdatetime");
	}

	/**
	 * Server avatar version; 0 when unknown.
	 */
	public int getSerAlbumUpdateTime(int userid) {
		return getUserInt(userid, "seralbumupdatetime");
	}

	public void saveAlbumUpdateTime(int userid, int albumtime) {
		ContentValues v = new ContentValues();
		v.put("albumupdatetime", albumtime);
		saveUser(userid, v);
	}

	public void saveSerAlbumUpdateTime(int userid, int albumtime) {
		ContentValues v = new ContentValues();
		v.put("seralbumupdatetime", albumtime);
		saveUser(userid, v);
	}

	/**
	 * column is pasted into the SQL, so only the constant names used by the callers above may be
	 * passed. No row gives 0.
	 */
	private int getUserInt(int userid, String column) {
		int value = 0;
		Cursor c = readable().rawQuery("select " + column + " from im_user where user_id=?",
				new String[] { String.valueOf(userid) });
		if (c.moveToFirst()) {
			value = c.getInt(0);
		}
		c.close();
		return value;
	}

	/**
	 * Updates the im_user row of userid, inserting it when missing.
	 */
	private void saveUser(int userid, ContentValues v) {
		// The insert runs only when the update matched nothing, and it adds user_id to the
		// caller's ContentValues.
		SQLiteDatabase db = writable();
		if (db.update("im_user", v, "user_id=?", new String[] { String.valueOf(userid) }) == 0) {
			v.put("user_id", userid);
			db.insert("im_user", null, v);
		}
	}

	/**
	 * Adds the frequent contacts (own and default) whose details were never downloaded.
	 */
	public void getNeedUpdateUser(int userid, HashSet<Integer> users) {
		// The left join keeps favourites with no im_user row, and ifnull treats them as initialize
		// 0, so both unknown users and users whose details were never downloaded are added. The
		// HashSet drops repeats.
		Cursor c = readable().rawQuery("select f.favid from im_favorite f left join im_user u on f.favid=u.user_id"
				+ " where ((f.userid=? and f.favtype=?) or f.favtype=?) and ifnull(u.initialize,0)<>1",
				new String[] { String.valueOf(userid), String.valueOf(FAV_CONTACT), String.valueOf(FAV_DEFAULT) });
		while (c.moveToNext()) {
			users.add(c.getInt(0));
		}
		c.close();
	}

	/**
	 * type 1 searches user code, pinyin and English name (digits or letters typed), type 3 the
	 * Chinese name. Users who left or are hidden everywhere are skipped; results come as contact
	 * elements in pinyin order.
	 */
	public void searchmember(int type, String text, ArrayList<DeptElement> list) {
		String sql;
		String[] args;
		// Any type other than 1 runs the name search, not only 3.
		if (type == 1) {
			sql = "select user_id, username, sex, hide_type from im_user where dimission=0 and (hide_type & 1)=0"
					+ " and (usercode like ? or pinyin like ? or username_en like ?) order by pinyin limit 100";
			// Usercode and pinyin match by prefix, the English name anywhere in it. Example: text
			// "li" matches pinyin "liming" and English name "Ali". SQLite's LIKE ignores ASCII
			// case.
			args = new String[] { text + "%", text + "%", "%" + text + "%" };
		} else {
			sql = "select user_id, username, sex, hide_type from im_user where dimission=0 and (hide_type & 1)=0"
					+ " and username like ? order by pinyin limit 100";
			args = new String[] { "%" + text + "%" };
		}
		// Results are capped at 100 by the SQL and appended to the caller's list, which is not
		// cleared.
		Cursor c = readable().rawQuery(sql, args);
		while (c.moveToNext()) {
			DeptElement element = new DeptElement(getInt(c, "user_id"), getString(c, "username"),
					DeptElement.CONTACT_TYPE, 0, null);
			element.setSex(getInt(c, "sex"));
			element.setHideType(getInt(c, "hide_type"));
			list.add(element);
		}
		c.close();
	}

	/**
	 * Deletes the company's users, departments and memberships before a full reload.
	 */
	public void emptyContacts(int companyid) {
		String[] args = new String[] { String.valueOf(companyid) };
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			// Memberships go first, because their subquery reads im_dept; once the company's
			// departments are deleted it would match nothing and leave those rows behind.
			db.delete("im_dept_user", "deptid in (select deptid from im_dept where enterpriseid=?)", args);
			db.delete("im_dept", "enterpriseid=?", args);
			db.delete("im_user", "enterpriseid=?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Sent after the transaction ends, so listeners see the emptied tables.
		ECloudApp.i().getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
	}

	/**
	 * updatetype 1 (new) or 2 (changed) writes the entry, anything else deletes it.
	 */
	public void updateRank(ArrayList<UserRank> list, int companyid) {
		// The whole list is written in one transaction; a failure leaves the dictionary as it was.
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			for (UserRank rank : list) {
				saveDictionary(db, "im_rank", "rankid", rank.getRankid(), "rankname", rank.getRankname(),
						rank.getUpdatetype(), companyid);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateWork(ArrayList<UserWork> list, int companyid) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			for (UserWork work : list) {
				saveDictionary(db, "im_work", "workid", work.getWorkid(), "workname", work.getWorkname(),
						work.getUpdatetype(), companyid);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateRegion(ArrayList<UserRegion> list, int companyid) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			for (UserRegion region : list) {
				saveDictionary(db, "im_region", "areaid", region.getAreaid(), "areaname", region.getAreaname(),
						region.getUpdatetype(), companyid);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void saveDictionary(SQLiteDatabase db, String table, String idColumn, int id, String nameColumn,
			String name, int updatetype, int companyid) {
		String[] args = new String[] { String.valueOf(id) };
		// Only 1 and 2 write. Example: updatetype 3, or 0, deletes the entry with that id.
		if (updatetype == 1 || updatetype == 2) {
			ContentValues v = new ContentValues();
			v.put(nameColumn, name);
			v.put("enterpriseid", companyid);
			// Upsert keyed by id alone; the update also overwrites enterpriseid with companyid.
			if (db.update(table, v, idColumn + "=?", args) == 0) {
				v.put(idColumn, id);
				db.insert(table, null, v);
			}
		} else {
			// The delete matches the id only, whatever the row's enterprise.
			db.delete(table, idColumn + "=?", args);
		}
	}

	/*------------------------------ 部门、隐藏 ------------------------------*/

	/**
	 * The departments of the user; empty when none is stored.
	 */
	public int[] getUserDept(int userid) {
		return queryIds("select deptid from im_dept_user where user_id=?", String.valueOf(userid));
	}

	/**
	 * The departments of the user, or none when the user is hidden everywhere (hide type bit 1).
	 */
	public int[] getUserDeptNoHide(int userid) {
		// The left join and ifnull treat a member with no im_user row as not hidden, so that
		// department stays in the result.
		return queryIds("select du.deptid from im_dept_user du left join im_user u on du.user_id=u.user_id"
				+ " where du.user_id=? and (ifnull(u.hide_type,0) & 1)=0", String.valueOf(userid));
	}

	private int[] queryIds(String sql, String arg) {
		Cursor c = readable().rawQuery(sql, new String[] { arg });
		// getCount sizes the array before reading, and the loop fills exactly that many slots.
		int[] ids = new int[c.getCount()];
		int i = 0;
		while (c.moveToNext()) {
			ids[i++] = c.getInt(0);
		}
		c.close();
		return ids;
	}

	/**
	 * The sub-departments of deptid (0: the company's root departments) in their order, then the
	 * members of deptid by rank and pinyin, leaving out those who left or are hidden everywhere.
	 */
	public void loadDeptElement(int companyid, int deptid, int level, DeptElement parent, ArrayList<DeptElement> list) {
		SQLiteDatabase db = readable();
		// Departments with bit 1 of is_show set are left out; the rest come by sequence, then by
		// deptid.
		Cursor c = db.rawQuery("select deptid, deptname from im_dept where enterpriseid=? and parentid=? and (is_show & 1)=0"
				+ " order by sequence, deptid", new String[] { String.valueOf(companyid), String.valueOf(deptid) });
		while (c.moveToNext()) {
			// Rows are appended to the caller's list, which is not cleared; departments come
			// before members.
			list.add(new DeptElement(c.getInt(0), c.getString(1), DeptElement.DEPT_TYPE, level, parent));
		}
		c.close();
		// Level 0 lists only departments; the root has no members of its own.
		if (deptid == 0) {
			return;
		}
		c = db.rawQuery("select u.user_id, u.username, u.sex, u.hide_type from im_dept_user du join im_user u on du.user_id=u.user_id"
				+ " where du.deptid=? and u.dimission=0 and (u.hide_type & 1)=0 order by du.rank_id desc, u.pinyin",
				new String[] { String.valueOf(deptid) });
		while (c.moveToNext()) {
			DeptElement element = new DeptElement(c.getInt(0), c.getString(1), DeptElement.CONTACT_TYPE, level, parent);
			element.setSex(c.getInt(2));
			element.setHideType(c.getInt(3));
			list.add(element);
		}
		c.close();
	}

	/**
	 * 部门的隐藏类型（im_dept.is_show），0 为显示
	 */
	public int getDeptHideType(int deptid) {
		int hidetype = 0;
		Cursor c = readable().rawQuery("select is_show from im_dept where deptid=?", new String[] { String.valueOf(deptid) });
		if (c.moveToFirst()) {
			hidetype = c.getInt(0);
		}
		c.close();
		return hidetype;
	}

	public void updateDeptIsShow(int deptid, int hidetype) {
		ContentValues v = new ContentValues();
		v.put("is_show", hidetype);
		writable().update("im_dept", v, "deptid=?", new String[] { String.valueOf(deptid) });
	}

	/**
	 * 用户的隐藏类型（im_user.hide_type）
	 */
	public void updateDeptUserHideType(int userid, int hidetype) {
		ContentValues v = new ContentValues();
		v.put("hide_type", hidetype);
		writable().update("im_user", v, "user_id=?", new String[] { String.valueOf(userid) });
	}

	/**
	 * Rebuilds the online users of every department from the current user states, leaving out
	 * users whose presence is hidden.
	 */
	public void loadDeptUserCount(HashMap<Integer, DeptTree> deptTreeMap) {
		ECloudApp app = ECloudApp.i();
		SQLiteDatabase db = readable();
		// First pass: every stored department gets a DeptTree with an empty online set. Trees for
		// departments not in im_dept stay in the map untouched.
		Cursor c = db.rawQuery("select deptid from im_dept", null);
		while (c.moveToNext()) {
			int deptid = c.getInt(0);
			DeptTree tree = deptTreeMap.get(deptid);
			if (tree == null) {
				deptTreeMap.put(deptid, new DeptTree());
			} else {
				tree.getOnlineuser().clear();
			}
		}
		c.close();
		// The left join with ifnull treats a membership with no im_user row as hide type 0, so it
		// is still counted.
		c = db.rawQuery("select du.deptid, du.user_id, ifnull(u.hide_type,0) as hide_type from im_dept_user du"
				+ " left join im_user u on du.user_id=u.user_id", null);
		while (c.moveToNext()) {
			int deptid = c.getInt(0);
			int userid = c.getInt(1);
			int hidetype = c.getInt(2);
			// Users hidden everywhere or hiding their status are never counted as online.
			if (app.isAllHidden(hidetype) || app.isStatusHidden(hidetype)) {
				continue;
			}
			int online = app.getUserOnLineType(userid);
			// Only online types 1 and 2 count; every other value leaves the user out.
			if (online == 1 || online == 2) {
				DeptTree tree = deptTreeMap.get(deptid);
				// A membership whose department is not in im_dept still gets a tree here.
				if (tree == null) {
					tree = new DeptTree();
					deptTreeMap.put(deptid, tree);
				}
				tree.getOnlineuser().add(userid);
			}
		}
		c.close();
	}

	/**
	 * Fills user id -> hide type for the special users, leaving out those whose white list holds
	 * the logged-in user.
	 */
	public void getSpecialUserList(HashMap<Integer, Integer> specialUserList) {
		// Cleared first, so the map holds exactly this query's result.
		specialUserList.clear();
		// Only idtype 0 rows are read. A special id whose white list holds the logged-in user is
		// left out, so that user sees it unhidden.
		Cursor c = readable().rawQuery("select specialid, hidetype from im_special where idtype=0"
				+ " and specialid not in (select specialid from im_special_white where whiteid=?)",
				new String[] { String.valueOf(ECloudApp.i().getLoginInfo().getUserid()) });
		while (c.moveToNext()) {
			specialUserList.put(c.getInt(0), c.getInt(1));
		}
		c.close();
	}

	public void saveSpecialHideType(int specialId, int hideType, int idType) {
		ContentValues v = new ContentValues();
		v.put("specialid", specialId);
		v.put("hidetype", hideType);
		v.put("idtype", idType);
		// SQLite REPLACE inserts the row; if it breaks a uniqueness constraint, the conflicting
		// row is removed first.
		writable().replace("im_special", null, v);
	}

	public void deleteSpecialHideType(int specialId) {
		writable().delete("im_special", "specialid=?", new String[] { String.valueOf(specialId) });
	}

	/**
	 * 0 when the id is not in the special list.
	 */
	public int getSpecialHideType(int specialId) {
		int hidetype = 0;
		Cursor c = readable().rawQuery("select hidetype from im_special where specialid=?",
				new String[] { String.valueOf(specialId) });
		if (c.moveToFirst()) {
			hidetype = c.getInt(0);
		}
		c.close();
		return hidetype;
	}

	public void saveSpecialWhite(int specialId, int whiteId) {
		ContentValues v = new ContentValues();
		v.put("specialid", specialId);
		v.put("whiteid", whiteId);
		writable().replace("im_special_white", null, v);
	}

	public void deleteSpecialWhite(int specialId, int whiteId) {
		writable().delete("im_special_white", "specialid=? and whiteid=?",
				new String[] { String.valueOf(specialId), String.valueOf(whiteId) });
	}

	public boolean isInWhiteList(int specialId, int userid) {
		Cursor c = readable().rawQuery("select _id from im_special_white where specialid=? and whiteid=?",
				new String[] { String.valueOf(specialId), String.valueOf(userid) });
		// Any matching row means the user is on the white list.
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	/*------------------------------ 常用联系人、常用部门 ------------------------------*/

	public void add2Favorite(int userid, HashSet<Integer> idList) {
		addFavorites(userid, idList, FAV_CONTACT);
	}

	public void add2FavoriteDept(int userid, HashSet<Integer> idList) {
		addFavorites(userid, idList, FAV_DEPT);
	}

	/**
	 * 企业默认常用联系人，对所有用户相同
	 */
	public void add2DefaultFavorite(HashSet<Integer> idList) {
		// Stored with userid 0; loadFavoriteContact and getNeedUpdateUser read this type for every
		// user.
		addFavorites(0, idList, FAV_DEFAULT);
	}

	/**
	 * One transaction for the whole set, with REPLACE for each row, so a conflicting row is
	 * swapped rather than failing the batch.
	 */
	private void addFavorites(int userid, HashSet<Integer> idList, int favtype) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			for (Integer id : idList) {
				ContentValues v = new ContentValues();
				v.put("userid", userid);
				v.put("favid", id);
				v.put("favtype", favtype);
				db.replace("im_favorite", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteFavorite(int userid, int contactid) {
		writable().delete("im_favorite", "userid=? and favid=? and favtype=?",
				new String[] { String.valueOf(userid), String.valueOf(contactid), String.valueOf(FAV_CONTACT) });
	}

	public void deleteFavoriteDept(int userid, int deptid) {
		writable().delete("im_favorite", "userid=? and favid=? and favtype=?",
				new String[] { String.valueOf(userid), String.valueOf(deptid), String.valueOf(FAV_DEPT) });
	}

	/**
	 * The user's frequent contacts and the company's default ones, as contact elements of level 1.
	 */
	public void loadFavoriteContact(int userid, ArrayList<DeptElement> list) {
		// Ordering by favtype puts the user's own favourites (1) before the defaults (6).
		Cursor c = readable().rawQuery("select distinct f.favid, u.sex, u.hide_type from im_favorite f left join im_user u on f.favid=u.user_id"
				+ " where (f.userid=? and f.favtype=?) or f.favtype=? order by f.favtype, f._id",
				new String[] { String.valueOf(userid), String.valueOf(FAV_CONTACT), String.valueOf(FAV_DEFAULT) });
		ArrayList<DeptElement> elements = new ArrayList<DeptElement>();
		HashSet<Integer> ids = new HashSet<Integer>();
		while (c.moveToNext()) {
			int id = c.getInt(0);
			// add returns false for an id already seen, so a contact that is both a personal and a
			// default favourite appears once, in its first position.
			if (!ids.add(id)) {
				continue;
			}
			DeptElement element = new DeptElement(id, null, DeptElement.CONTACT_TYPE, 1, null);
			element.setSex(c.getInt(1));
			element.setHideType(c.getInt(2));
			elements.add(element);
		}
		c.close();
		// Names are looked up after the cursor is closed; each lookup may go to the host's
		// contacts.
		for (DeptElement element : elements) {
			element.setTitle(getEmployeeName(element.getId()));
		}
		// Appended to the caller's list, which is not cleared.
		list.addAll(elements);
	}

	/**
	 * The user's frequent departments, as department elements of level 1.
	 */
	public void loadFavoriteDept(int userid, ArrayList<DeptElement> list) {
		// The left join keeps favourite departments no longer in im_dept; their name is null.
		Cursor c = readable().rawQuery("select f.favid, d.deptname from im_favorite f left join im_dept d on f.favid=d.deptid"
				+ " where f.userid=? and f.favtype=? order by f._id",
				new String[] { String.valueOf(userid), String.valueOf(FAV_DEPT) });
		while (c.moveToNext()) {
			list.add(new DeptElement(c.getInt(0), c.getString(1), DeptElement.DEPT_TYPE, 1, null));
		}
		c.close();
	}

	public void clearFavorite(int userid) {
		writable().delete("im_favorite", "userid=? and favtype=?",
				new String[] { String.valueOf(userid), String.valueOf(FAV_CONTACT) });
	}

	public void clearFavoriteDept(int userid) {
		writable().delete("im_favorite", "userid=? and favtype=?",
				new String[] { String.valueOf(userid), String.valueOf(FAV_DEPT) });
	}

	public void clearDefaultFavorite() {
		// Deletes the default favourites for every user, since they are stored under userid 0.
		writable().delete("im_favorite", "favtype=?", new String[] { String.valueOf(FAV_DEFAULT) });
	}

	/*------------------------------ 讨论组 ------------------------------*/

	/**
	 * Adds a group chat to the user's frequent groups (again, if it was removed).
	 */
	public void add2CommonGroup(int userid, String groupid, String groupname) {
		ContentValues v = new ContentValues();
		v.put("groupname", groupname);
		v.put("isdeleted", 0);
		SQLiteDatabase db = writable();
		// The update resets isdeleted to 0, so a group marked removed (for example status 100)
		// shows again.
		if (db.update("im_commongroup", v, "groupid=? and userid=?", new String[] { groupid, String.valueOf(userid) }) == 0) {
			v.put("groupid", groupid);
			v.put("userid", userid);
			db.insert("im_commongroup", null, v);
		}
		ECloudApp.i().getContentResolver().notifyChange(CommonGroup.CONTENT_URI, null);
	}

	/**
	 * The user's frequent groups still valid (chatid, subject; chattype 1), by name.
	 */
	public ArrayList<ChatModel> loadCommonGroup(int userid) {
		ArrayList<ChatModel> list = new ArrayList<ChatModel>();
		// Groups with any non-zero isdeleted are left out; names sort with SQLite's default
		// collation.
		Cursor c = readable().rawQuery("select groupid, groupname from im_commongroup where userid=? and isdeleted=0 order by groupname",
				new String[] { String.valueOf(userid) });
		while (c.moveToNext()) {
			ChatModel chat = new ChatModel();
			chat.setChatid(c.getString(0));
			chat.setSubject(c.getString(1));
			chat.setChattype(1);
			chat.setSelfid(userid);
			list.add(chat);
		}
		c.close();
		return list;
	}

	public void updateCommonGroupName(int userid, String groupid, String groupname) {
		ContentValues v = new ContentValues();
		v.put("groupname", groupname);
		writable().update("im_commongroup", v, "groupid=? and userid=?", new String[] { groupid, String.valueOf(userid) });
	}

	/**
	 * 退出讨论组后从常用讨论组删除
	 */
	public void deleteGGroup(String groupid, int userid) {
		writable().delete("im_commongroup", "groupid=? and userid=?", new String[] { groupid, String.valueOf(userid) });
	}

	/**
	 * status 100: the user was removed from the group.
	 */
	public void updateGroupDeleteStatus(String groupid, int userid, int status) {
		ContentValues v = new ContentValues();
		v.put("isdeleted", status);
		writable().update("im_commongroup", v, "groupid=? and userid=?", new String[] { groupid, String.valueOf(userid) });
	}

	/**
	 * A common group downloaded from the server: the group row and its members (im_chat_member).
	 */
	public void updateVGroup(int userid, String groupid, String groupname, int[] users) {
		// Names are resolved before the transaction begins, so the host-contact lookups run
		// outside it.
		String[] names = new String[users.length];
		for (int i = 0; i < users.length; i++) {
			names[i] = getEmployeeName(users[i]);
		}
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			ContentValues v = new ContentValues();
			v.put("groupname", groupname);
			v.put("isdeleted", 0);
			if (db.update("im_commongroup", v, "groupid=? and userid=?", new String[] { groupid, String.valueOf(userid) }) == 0) {
				v.put("groupid", groupid);
				v.put("userid", userid);
				db.insert("im_commongroup", null, v);
			}
			// Members are replaced in full, so an empty users array leaves the group with no
			// members.
			db.delete("im_chat_member", "chatid=?", new String[] { groupid });
			for (int i = 0; i < users.length; i++) {
				ContentValues m = new ContentValues();
				m.put("chatid", groupid);
				m.put("userid", users[i]);
				m.put("username", names[i]);
				db.insert("im_chat_member", null, m);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ECloudApp.i().getContentResolver().notifyChange(CommonGroup.CONTENT_URI, null);
	}

	/*------------------------------ 固定群组 ------------------------------*/

	/**
	 * Replaces the group and all its members.
	 */
	public void createFixedGroup(int creatId, String groupId, String groupName, String groupNotice, int creatTime,
			int userNum, ArrayList<HashMap<String, Integer>> userList) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			saveFixedGroup(db, creatId, groupId, groupName, groupNotice, creatTime, userNum);
			// All stored members are removed before userList is written, so members missing from
			// the list are dropped.
			db.delete("im_fgroup_member", "groupid=?", new String[] { groupId });
			saveFixedGroupMembers(db, groupId, userList);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ECloudApp.i().getContentResolver().notifyChange(FixedGroup.CONTENT_URI, null);
	}

	/** Super fixed groups whose stored members the download under way has cleared. */
	private final HashSet<String> superFixedGroupsLoading = new HashSet<String>();

	/**
	 * A large group arrives over several pages: the first page received clears the stored members,
	 * each page updates the group and adds its members, so getFixGroupMemberSum tells when all have
	 * arrived.
	 */
	public void createSuperFixedGroup(int creatId, String groupId, String groupName, String groupNotice, int creatTime,
			int userNum, ArrayList<HashMap<String, Integer>> userList, int totalPage, int currentPage) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			saveFixedGroup(db, creatId, groupId, groupName, groupNotice, creatTime, userNum);
			// add returns true only when the id is not yet in the set. Example: 250 members over
			// pages of 100, 100 and 50. Page one clears and adds 100; pages two and three add to
			// 200 and then 250.
			if (superFixedGroupsLoading.add(groupId)) {
				db.delete("im_fgroup_member", "groupid=?", new String[] { groupId });
			}
			saveFixedGroupMembers(db, groupId, userList);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Counted after the commit. Once the stored members reach userNum the id leaves the set,
		// so the next download of this group clears its members again.
		if (getFixGroupMemberSum(groupId) >= userNum) {
			superFixedGroupsLoading.remove(groupId);
		}
		ECloudApp.i().getContentResolver().notifyChange(FixedGroup.CONTENT_URI, null);
	}

	private void saveFixedGroup(SQLiteDatabase db, int creatId, String groupId, String groupName, String groupNotice,
			int creatTime, int userNum) {
		ContentValues v = new ContentValues();
		v.put("groupname", groupName);
		v.put("groupnotice", groupNotice);
		v.put("createrid", creatId);
		v.put("grouptime", creatTime);
		v.put("groupusernumber", userNum);
		// Upsert keyed by groupId; the id is added to v only on insert.
		if (db.update("im_fgroup", v, "groupid=?", new String[] { groupId }) == 0) {
			v.put("groupid", groupId);
			db.insert("im_fgroup", null, v);
		}
	}

	private void saveFixedGroupMembers(SQLiteDatabase db, String groupId, ArrayList<HashMap<String, Integer>> userList) {
		for (HashMap<String, Integer> user : userList) {
			// Entries without a user id are skipped, and a missing user type is stored as 0.
			Integer userid = user.get(FixedGroup.FixedGroupColumns.USER_ID);
			if (userid == null) {
				continue;
			}
			Integer usertype = user.get(FixedGroup.FixedGroupColumns.USER_TYPE);
			ContentValues v = new ContentValues();
			v.put("groupid", groupId);
			v.put("userid", userid);
			v.put("usertype", usertype == null ? 0 : usertype);
			// REPLACE lets a member already stored get the new type instead of failing.
			db.replace("im_fgroup_member", null, v);
		}
	}

	/**
	 * operType 3 removes the listed members, any other value adds them (or updates their type).
	 */
	public void changeFixedGroupMember(int modiftId, int modiftTime, int operType, String groupId, int userNum,
			ArrayList<HashMap<String, Integer>> userList) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			// Removals match by user id only; entries without one are ignored.
			if (operType == 3) {
				for (HashMap<String, Integer> user : userList) {
					Integer userid = user.get(FixedGroup.FixedGroupColumns.USER_ID);
					if (userid != null) {
						db.delete("im_fgroup_member", "groupid=? and userid=?", new String[] { groupId, String.valueOf(userid) });
					}
				}
			} else {
				saveFixedGroupMembers(db, groupId, userList);
			}
			ContentValues v = new ContentValues();
			v.put("groupusernumber", userNum);
			v.put("grouptime", modiftTime);
			// The member count comes from the notice as given; it is not recounted from
			// im_fgroup_member.
			db.update("im_fgroup", v, "groupid=?", new String[] { groupId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ECloudApp.i().getContentResolver().notifyChange(FixedGroup.CONTENT_URI, null);
	}

	public void deleteFixedGroup(int deleteId, int deleteTime, String groupId) {
		SQLiteDatabase db = writable();
		db.beginTransaction();
		try {
			// Members are deleted before the group, both in one transaction, so a failure keeps
			// both.
			db.delete("im_fgroup_member", "groupid=?", new String[] { groupId });
			db.delete("im_fgroup", "groupid=?", new String[] { groupId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ECloudApp.i().getContentResolver().notifyChange(FixedGroup.CONTENT_URI, null);
	}

	/**
	 * Only the non-null one of groupName and groupNotice changes, with who changed it and when.
	 */
	public void updateFixedGroup(int modiftId, int modiftTime, String groupId, String groupName, String groupNotice) {
		ContentValues v = new ContentValues();
		if (groupName != null) {
			v.put("groupname", groupName);
			v.put("namechangeid", modiftId);
			v.put("namechangetime", modiftTime);
		}
		if (groupNotice != null) {
			v.put("groupnotice", groupNotice);
			v.put("noticechangeid", modiftId);
			v.put("noticechangetime", modiftTime);
		}
		// With both values null nothing is written and no notification is sent.
		if (v.size() == 0) {
			return;
		}
		writable().update("im_fgroup", v, "groupid=?", new String[] { groupId });
		ECloudApp.i().getContentResolver().notifyChange(FixedGroup.CONTENT_URI, null);
	}

	/**
	 * The fixed groups the user belongs to (chatid, subject; chattype 2), by name.
	 */
	public ArrayList<ChatModel> loadFixedGroup(int userid) {
		ArrayList<ChatModel> list = new ArrayList<ChatModel>();
		// Membership is checked through the subquery on im_fgroup_member; a group with no stored
		// members does not appear.
		Cursor c = readable().rawQuery("select g.groupid, g.groupname, g.createrid, g.grouptime from im_fgroup g"
				+ " where g.groupid in (select groupid from im_fgroup_member where userid=?) order by g.groupname",
				new String[] { String.valueOf(userid) });
		while (c.moveToNext()) {
			ChatModel chat = new ChatModel();
			chat.setChatid(c.getString(0));
			chat.setSubject(c.getString(1));
			chat.setCreatorid(c.getInt(2));
			chat.setCreateTime(c.getInt(3));
			chat.setChattype(2);
			chat.setSelfid(userid);
			list.add(chat);
		}
		c.close();
		return list;
	}

	/**
	 * Number of members stored for the fixed group.
	 */
	public int getFixGroupMemberSum(String groupId) {
		Cursor c = readable().rawQuery("select count(*) from im_fgroup_member where groupid=?", new String[] { groupId });
		// count(*) always returns one row; the 0 fallback covers a cursor with none.
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	/**
	 * Reads by column name, so callers using select * do not depend on column order.
	 */
	public String getString(Cursor cursor, String param) {
		return cursor.getString(cursor.getColumnIndex(param));
	}

	public int getInt(Cursor cursor, String param) {
		return cursor.getInt(cursor.getColumnIndex(param));
	}
}
