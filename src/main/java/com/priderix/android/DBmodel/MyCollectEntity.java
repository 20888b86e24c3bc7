/*
 * Maps one MyCollectionListLM row, a saved favorite, to a Serializable object whose public fields
 * ORMLite fills.
 */
package com.priderix.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 我的收藏。id 是服务器上的收藏记录id（未同步时为0），toUserID 是收藏者的用户id。
 */
@DatabaseTable(tableName = "MyCollectionListLM")
public class MyCollectEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	public int _id;
	/**
	 * Kept apart from the local _id. While a row is still unsynced and this is 0, only _id tells
	 * such rows apart.
	 */
	@DatabaseField
	public int id;
	@DatabaseField
	public String toUserID;
	@DatabaseField
	public String title;
	@DatabaseField
	public String source;
	@DatabaseField
	public String type;
	@DatabaseField
	public String detailUrl;
	@DatabaseField
	public String collectionTime;
	@DatabaseField
	public String imageName;
}
