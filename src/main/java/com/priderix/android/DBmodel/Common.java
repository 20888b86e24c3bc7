/*
 * Holds one ORMLite row of the FrequentContact table as public fields that DAO code reads and
 * writes directly. It carries the same person data as Contact except the ordering, imkey and
 * WeChat fields, and adds login_id and detail_common_id. Being Serializable, a row can be passed
 * as an Intent or Bundle extra.
 */
package com.priderix.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 常用联系人表：联系人的副本，login_id 是收藏它的登录用户，detail_common_id 是服务器上的常用联系人记录id
 */
@DatabaseTable(tableName = "FrequentContact")
public class Common implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite assigns this local key on insert. The person's user id is id, which is stored in the
	 * userID column.
	 */
	@DatabaseField(generatedId = true)
	public int _id;
	/**
	 * A columnName renames the column, so raw SQL must say userID, not id. Fields without one,
	 * such as login_id, use the field name itself as the column name.
	 */
	@DatabaseField(columnName = "userID")
	public int id;
	@DatabaseField
	public int login_id;
	@DatabaseField
	public int detail_common_id;
	@DatabaseField(columnName = "firstName")
	public String first_name;
	@DatabaseField(columnName = "lastName")
	public String last_name;
	@DatabaseField(columnName = "fullName")
	public String all_name;
	@DatabaseField(columnName = "fullPinYinName")
	public String person_id_mdm;
	@DatabaseField
	public String person_code_mdm;
	@DatabaseField
	public String dept_id_mdm;
	@DatabaseField
	public int gender;
	@DatabaseField
	public String birthday;
	@DatabaseField(columnName = "address")
	public String addr;
	@DatabaseField
	public String email;
	@DatabaseField(columnName = "phone")
	public String mobile;
	@DatabaseField(columnName = "workPhone")
	public String tel;
	@DatabaseField(columnName = "deptID")
	public String dept_id;
	@DatabaseField(columnName = "deptName")
	public String dept_name;
	@DatabaseField
	public String title_id;
	@DatabaseField
	public String title;
	@DatabaseField(columnName = "jobLevel")
	public int job_level;
	@DatabaseField
	public String sign;
	@DatabaseField
	public int status;
	@DatabaseField(columnName = "userIcon")
	public String avatar;
	@DatabaseField(columnName = "userIconBig")
	public String avatar_big;
	@DatabaseField
	public int unavailable;
	@DatabaseField(columnName = "isDelete")
	public int is_delete;
	@DatabaseField(columnName = "deleteTime")
	public String delete_time;
	@DatabaseField(columnName = "updateTime")
	public String update_time;
	@DatabaseField
	public String additional_01;
	@DatabaseField
	public String additional_02;
	@DatabaseField
	public String additional_03;
}
