/*
 * ORMLite row of the UnreadMessageStat table that holds unread-message state per sender. It stores
 * the sender's id, name, department, title and icon, the unread count, the last title and content,
 * and the send and update times. The public String constants hold column-name strings for building
 * queries. The class has no behaviour beyond the mapped fields.
 */
package com.priderix.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "UnreadMessageStat")
public class UnreadMessageStat implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after the class is recompiled,
	 * as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 5660879955812811472L;
	
	

	public static final String _ID = "_id";
	/**
	 * The database assigns generatedId on insert, so a new row keeps its default 0 until it is
	 * saved.
	 */
	@DatabaseField(generatedId = true)
	public int _id;
	public static final String ORDERINTOP = "orderInTop";
	@DatabaseField
	public int orderInTop;
	public static final String TOUSERID = "toUserID";
	@DatabaseField
	public int toUserID;
	public static final String FROMUSERID = "fromUserID";
	@DatabaseField
	public int fromUserID;
	public static final String FROMUSERNAME = "fromUserName";
	@DatabaseField
	public String fromUserName;
	public static final String FROMUSERDEPTNAME = "fromUserDeptName";
	@DatabaseField
	public String fromUserDeptName;
	public static final String FROMUSERTITLE = "fromUserTitle";
	@DatabaseField
	public String fromUserTitle;
	public static final String FROMUSERICON = "fromUserIcon";
	@DatabaseField
	public String fromUserIcon;
	public static final String TYPEID = "typeID";
	@DatabaseField
	public int typeID;
	public static final String COUNT = "count";
	@DatabaseField
	public int count;
	public static final String SENDTIME = "sendTime";
	@DatabaseField
	public String sendTime;
	public static final String CONTENT = "content";
	@DatabaseField
	public String content;
	public static final String TITLE = "title";
	@DatabaseField
	public String title;
	public static final String UPDATETIME = "updateTime";
	@DatabaseField
	public String updateTime;
	public static final String FROM_MDM = "fromPinYin";
	@DatabaseField
	public String partner;
	public static final String PARTNER = "partner";
	@DatabaseField
	public String fullPinYinName;
    public static final String FULLPINYINNAME = "fullPinYinName";
    @DatabaseField
	public int gender;
    public static final String GENDER = "gender";
  	public static final String TO_MDM = "toPinYin";
  	
  	
  	

}
