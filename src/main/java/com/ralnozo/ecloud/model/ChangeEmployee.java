/*
 * Describes one change to an employee: numeric id, user code, name in two forms, a sex value and
 * an update type. All fields are set and read through plain accessors with no checks.
 */
package com.ralnozo.ecloud.model;

public class ChangeEmployee {
	private int userid;
	private String usercode;
	private String username;
	private String usernameEn;
	private int sex;
	/**
	 * Kept as a raw int; no values for it are defined here.
	 */
	private int updatetype;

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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsernameEn() {
		return usernameEn;
	}

	public void setUsernameEn(String usernameEn) {
		this.usernameEn = usernameEn;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
