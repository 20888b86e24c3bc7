/*
 * Plain ORMLite mapping of the NotificationType table, pairing a typeID with a typeName; _id is
 * only the local key.
 */
package com.priderix.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息类型列表
 */
@DatabaseTable(tableName = "NotificationType")
public class NotificationType {

	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public int typeID;
	@DatabaseField
	public String typeName;
}
