/*
 * Maps one MessageModel row, an OA notification, to a Serializable object that ORMLite fills. The
 * getters split the stored sendTime text into date and time parts for display. getModuleName picks
 * the English module name when the app language is 1.
 */
package com.priderix.android.DBmodel;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.priderix.android.app.GlobalPamas;

import java.io.Serializable;

/**
 * OA消息表。字段名与服务器JSON的键相同，列名与MessageOperateDao中的查询一致。
 * todo_type：0 消息通知，1 待办，2 抄送（待阅），3 一起办。msg_time 格式 yyyy-MM-dd HH:mm:ss。
 * moduleIcon、moduleName、moduleName_en、deptName、allName 是读取后从模块和发送人补上的显示字段，不入库。
 */
@DatabaseTable(tableName = "MessageModel")
public class MessageModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField(columnName = "notificationID")
	public int id;
	@DatabaseField(columnName = "bizModuleID")
	public int biz_module_id;
	@DatabaseField(columnName = "fromUserID")
	public String sender_person_id;
	@DatabaseField(columnName = "toUserID")
	public int receiver_person_id;
	@DatabaseField
	public int typeID;
	@DatabaseField(columnName = "todoType")
	public int todo_type;
	@DatabaseField(columnName = "urgentType")
	public int urgent_type;
	@DatabaseField(columnName = "isRead")
	public int is_read;
	/**
	 * Unlike is_read, which is an int, is_delete is stored as text, so any comparison on it must
	 * use strings.
	 */
	@DatabaseField(columnName = "isDelete")
	public String is_delete;
	@DatabaseField
	public String title;
	@DatabaseField
	public String content;
	@DatabaseField(columnName = "sendTime")
	public String msg_time;
	@DatabaseField(columnName = "updateTime")
	public String update_time;
	@DatabaseField
	public String push_time;
	@DatabaseField(columnName = "gotoURL")
	public String goto_url;
	@DatabaseField(columnName = "gotoMode")
	public int goto_mode;
	@DatabaseField
	public String partner;

	public String moduleIcon;
	/**
	 * Private so that display code goes through getModuleName, which may substitute moduleName_en.
	 */
	private String moduleName;
	public String moduleName_en;
	public String deptName;
	public String allName;

	/**
	 * 按当前语言的模块名：英文（language 1）时用 moduleName_en，为空则用 moduleName
	 */
	public String getModuleName() {
		if (GlobalPamas.language == 1 && !TextUtils.isEmpty(moduleName_en)) {
			return moduleName_en;
		}
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * 消息日期 yyyy-MM-dd
	 */
	public String getMsg_Date() {
		// A value shorter than 10 characters, such as "12:30", is returned whole, and null becomes
		// "".
		if (msg_time == null || msg_time.length() < 10) {
			return msg_time == null ? "" : msg_time;
		}
		// For text in "yyyy-MM-dd HH:mm:ss" form, the first 10 characters are the date part. The
		// format itself is not checked.
		return msg_time.substring(0, 10);
	}

	/**
	 * 消息时间 HH:mm
	 */
	public String getMsg_Time() {
		if (msg_time == null || msg_time.length() < 16) {
			return "";
		}
		// Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are HH:mm. Any value shorter than 16
		// characters gives "" instead of throwing.
		return msg_time.substring(11, 16);
	}
}
