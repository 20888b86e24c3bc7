/*
 * Maps one Dashboard row, a work-platform module belonging to userID, to a Serializable object
 * that ORMLite fills. Most fields are public, but name and group_name are private. Display code
 * therefore reads them through getters, which switch to the English text when the app language is
 * 1.
 */
package com.priderix.android.DBmodel;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.priderix.android.app.GlobalPamas;

import java.io.Serializable;

/**
 * 工作平台模块表（Dashboard）。字段名与服务器JSON的键相同，列名与DesktopDao中的查询一致。
 * num 是角标数字，"-1" 表示不显示角标。
 */
@DatabaseTable(tableName = "Dashboard")
public class Desktop implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public int userID;
	@DatabaseField(columnName = "bizModuleID")
	public String module_id;
	/**
	 * Private so that callers go through getName for display or getname for the stored value.
	 * ORMLite still reads and writes the field directly.
	 */
	@DatabaseField(columnName = "moduleName")
	private String name;
	@DatabaseField
	public String name_en;
	@DatabaseField
	public int group_module_id;
	@DatabaseField
	private String group_name;
	@DatabaseField
	public String group_name_en;
	@DatabaseField(columnName = "moduleDescription")
	public String description;
	@DatabaseField(columnName = "dashboardIcon")
	public String desktop_icon;
	@DatabaseField(columnName = "notificationIcon")
	public String message_icon;
	@DatabaseField
	public String list_icon;
	@DatabaseField
	public String picurl;
	@DatabaseField(columnName = "typeID")
	public int type;
	@DatabaseField(columnName = "gotoURL")
	public String biz_module_url;
	@DatabaseField
	public String parameter;
	@DatabaseField
	public int orderIndex;
	@DatabaseField
	public int is_show_in_desktop;
	@DatabaseField
	public int is_show_setting;
	@DatabaseField
	public String num;

	/**
	 * 模块名，不区分语言
	 */
	public String getname() {
		return name;
	}

	/**
	 * 按当前语言的模块名：英文（language 1）时用 name_en，为空则用 name
	 */
	public String getName() {
		// Falls back whenever name_en is null or empty. So with language 1 and name_en "" the
		// stored name is shown, and any language value other than 1 always gives name.
		if (GlobalPamas.language == 1 && !TextUtils.isEmpty(name_en)) {
			return name_en;
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 按当前语言的分组名：英文（language 1）时用 group_name_en，为空则用 group_name
	 */
	public String getGroup_name() {
		if (GlobalPamas.language == 1 && !TextUtils.isEmpty(group_name_en)) {
			return group_name_en;
		}
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
}
