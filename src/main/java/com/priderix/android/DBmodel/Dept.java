/*
 * Maps one Department row to a Serializable object that ORMLite fills. The department name sits in
 * descript, stored as the deptName column.
 */
package com.priderix.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 部门表，parent_id 为0的是公司的顶级部门
 */
@DatabaseTable(tableName = "Department")
public class Dept implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	public int _id;
	/**
	 * Server department number in column deptID; _id is only the local row key.
	 */
	@DatabaseField(columnName = "deptID")
	public int id;
	@DatabaseField(columnName = "deptName")
	public String descript;
	@DatabaseField(columnName = "parentID")
	public int parent_id;
	@DatabaseField(columnName = "isDelete")
	public int is_delete;
}
