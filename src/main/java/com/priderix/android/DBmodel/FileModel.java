/*
 * Plain ORMLite mapping of one downloaded-file record in the FileModel table, with public fields
 * and no logic. Rows are keyed by the generated _id and belong to the user in userID.
 */
package com.priderix.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 我的文件：下载过的文件。downloadTime 为毫秒，file_size 为字节，
 * sourceType 1 表示聊天文件（_id 为聊天文件id，不在本表），0 表示本表的下载记录。
 */
@DatabaseTable(tableName = "FileModel")
public class FileModel {

	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public int userID;
	@DatabaseField
	public String file_name;
	@DatabaseField
	public String file_path;
	@DatabaseField
	public int file_size;
	@DatabaseField
	public long downloadTime;
	@DatabaseField
	public String source;
	@DatabaseField
	public int sourceType;
}
