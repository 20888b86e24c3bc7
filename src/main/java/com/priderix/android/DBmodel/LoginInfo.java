/*
 * Maps one LoginUser row, and adds two static helpers that build a new LoginDao from the given
 * Context on every call and read the current user through it.
 */
package com.priderix.android.DBmodel;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.priderix.android.dbDao.LoginDao;

import java.io.Serializable;

/**
 * 登录用户表，isCurrentUser=1 的行是当前登录用户
 */
@DatabaseTable(tableName = "LoginUser")
public class LoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Declared with id = true, so userID itself is the primary key. There is at most one row per
	 * user, and ORMLite does not generate the value.
	 */
	@DatabaseField(id = true)
	public int userID;
	@DatabaseField
	public String userName;
	@DatabaseField
	public String userPWD;
	@DatabaseField
	public String userIcon;
	@DatabaseField
	public int isCurrentUser;
	@DatabaseField
	public int isAutoLogin;
	@DatabaseField
	public String cookie;
	@DatabaseField
	public String cookieExpire;
	@DatabaseField
	public String token;
	@DatabaseField
	public String tokenExpire;

	/**
	 * 当前登录用户的ID，没有当前用户时为-1
	 */
	public static int getCurrentUserID(Context context) {
		LoginInfo info = new LoginDao(context).getCurrentUser();
		return info == null ? -1 : info.userID;
	}

	/**
	 * 当前登录用户的token，没有当前用户时为null
	 */
	public static String getCurrentUserToken(Context context) {
		return new LoginDao(context).getToken();
	}
}
