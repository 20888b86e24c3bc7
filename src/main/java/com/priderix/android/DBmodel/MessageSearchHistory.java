/*
 * Plain ORMLite mapping of NotificationSearchHistory. Only the generated _id is a declared key,
 * with no unique constraint on userID and keyword.
 */
package com.priderix.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息搜索记录：每个用户每个关键词一行，count 是搜索次数，time 是最近一次搜索时间（yyyy-MM-dd HH:mm:ss）
 */
@DatabaseTable(tableName = "NotificationSearchHistory")
public class MessageSearchHistory {

	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public int userID;
	@DatabaseField
	public String keyword;
	@DatabaseField
	public String time;
	@DatabaseField
	public int count;
}
