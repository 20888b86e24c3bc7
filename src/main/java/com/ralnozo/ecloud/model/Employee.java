/*
 * Holds one employee's profile: userid and usercode, names in two fields, sex, sign, token,
 * enterpriseid, department and parent names, an album update time and an initialize code. It only
 * stores and returns values; no method checks them or derives one from another.
 */
package com.ralnozo.ecloud.model;

public class Employee {
	private int userid;
	private String usercode;
	private String username;
	private String usernameEn;
	private int sex;
	private String sign;
	private String token;
	private int enterpriseid;
	/**
	 * deptname and parentname are kept as text, not as ids, so they stay as set even if some other
	 * department record changes.
	 */
	private String deptname;
	private String parentname;
	private int albumUpdateTime;
	/**
	 * initialize and albumUpdateTime start at 0 on a new instance until set.
	 */
	private int initialize;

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

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(int enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getParentname() {
		return parentname;
	}

	public void setParentname(String parentname) {
		this.parentname = parentname;
	}

	public int getAlbumUpdateTime() {
		return albumUpdateTime;
	}

	public void setAlbumUpdateTime(int albumUpdateTime) {
		this.albumUpdateTime = albumUpdateTime;
	}

	public int getInitialize() {
		return initialize;
	}

	public void setInitialize(int initialize) {
		this.initialize = initialize;
	}
}
