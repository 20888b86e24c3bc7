/*
 * Mutable data holder with no logic: an int user id and user type, a string code, name and url,
 * and an int update type, each with a plain getter and setter; fields stay 0 or null until set.
 */
package com.ralnozo.ecloud.model;

public class ServerNumberModel {
	private int userid;
	private String usercode;
	private String name;
	private int userType;
	private int updatetype;
	private String url;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
