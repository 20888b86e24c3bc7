/*
 * ORMLite row of the UnreadNotificationStat table that holds a module's unread count together with
 * its latest notification title, content, times and jump target. The public String constants name
 * the columns for building queries. The module name shown depends on GlobalPamas.language. When it
 * is 1, the name is read through DesktopDao from the Desktop record whose id is bizModuleID, and
 * that lookup needs the Context given to the one-argument constructor. Otherwise the stored
 * moduleName is returned.
 */
package com.priderix.android.DBmodel;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.priderix.android.app.GlobalPamas;
import com.priderix.android.dbDao.DesktopDao;

import java.io.Serializable;
import java.sql.SQLException;

@DatabaseTable(tableName = "UnreadNotificationStat")
public class UnreadMessage implements Serializable{
	private static final long serialVersionUID = 3537245304172040216L;
	
	/*构造方法*/
	public UnreadMessage(){
		
	}
	/**
	 * Only this constructor sets mContext. An instance made with the no-argument constructor, as
	 * ORMLite does when loading rows, has a null mContext, so getModuleName would pass null to
	 * DesktopDao on the language-1 path.
	 */
	public UnreadMessage(Context context){
		mContext = context;
	}
	
	public static final String _ID = "_id";
	@DatabaseField(generatedId = true)
	public int _id;
	public static final String BIZMODULEID = "bizModuleID";
	@DatabaseField
	public int bizModuleID;
	public static final String MODULENAME = "moduleName";
	@DatabaseField
	private String moduleName;
	public static final String MODULEICON = "moduleIcon";
	@DatabaseField
	public String moduleIcon;
	public static final String ORDERINTOP = "orderInTop";
	@DatabaseField
	public int orderInTop;
	public static final String TOUSERID = "toUserID";
	@DatabaseField
	public int toUserID;
	public static final String TODOTYPE = "todoType";
	@DatabaseField
	public int todoType;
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
	public static final String GOTOMODE = "gotoMode";
	@DatabaseField
	public int gotoMode;
	public static final String GOTOURL = "gotoURL";
	@DatabaseField
	public String gotoURL;
	/**
	 * moduleName_en has no column-name constant like the other fields, and only getModuleName
	 * reads it.
	 */
	@DatabaseField
	public String moduleName_en;
	
	
	private Context mContext;
	
	/**
	 * The local fallbacks apply only when the Desktop lookup throws SQLException. For example,
	 * with moduleName_en "" and moduleName "HR", the result is "HR". With moduleName_en "Staff",
	 * the result is "Staff".
	 */
	public String getModuleName(){
		String name = null;
		if (GlobalPamas.language == 1) {
			try{
				DesktopDao daoDesktop = new DesktopDao(mContext);
				Desktop deskop = daoDesktop.getMessageDesktopAttr(bizModuleID);
				name = deskop.getName();
			}catch(SQLException e){
				e.printStackTrace();
				if (TextUtils.isEmpty(moduleName_en)) {
					name = moduleName;
				}else {
					name = moduleName_en;
				}
			}
		}
		else {
			name = moduleName;
		}
		return name;
	}


	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	
	
}
