/*
 * Plain ORMLite mapping of one per-module notification switch in the NotificationSetting table,
 * with public fields and no logic.
 */
package com.priderix.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息通知设置：orderIndex 为模块id，isOpen 1开 0关
 */
@DatabaseTable(tableName = "NotificationSetting")
public class SettingModel {

	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public String title;
	@DatabaseField
	public int isOpen;
	@DatabaseField
	public int orderIndex;
}
