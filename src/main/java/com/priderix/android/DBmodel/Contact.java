/*
 * Holds one row of the Contact table as public fields that ORMLite fills, and is Serializable so
 * it can be passed as an extra. Its only logic, getDeptID, reduces the multi-department dept_id
 * string to the number of the first department listed.
 */
package com.priderix.android.DBmodel;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 联系人表。字段名与服务器JSON的键相同，列名与ContactDao中的SQL一致。
 * dept_id 是以逗号分隔、"@"包裹的部门id列表，例如 "@5@,@7@"。
 */
@DatabaseTable(tableName = "Contact")
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Local key generated on insert, unrelated to the user id held in id.
	 */
	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField(columnName = "userID")
	public int id;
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
	@DatabaseField
	public String order_by_dept;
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
	public int imkey;
	@DatabaseField
	public int unavailable;
	@DatabaseField
	public int orderby;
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
	@DatabaseField
	public String wechat_num;
	@DatabaseField
	public int is_show_wechat;

	/**
	 * 第一个部门的id，例如 "@5@,@7@" 得到 5；没有部门时为0
	 */
	public int getDeptID() {
		if (TextUtils.isEmpty(dept_id)) {
			return 0;
		}
		try {
			// Takes the text before the first comma, removes every "@" and trims it. So "@12@,@3@"
			// gives 12, and a single "@9@" with no comma gives 9.
			return Integer.parseInt(dept_id.split(",")[0].replace("@", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
