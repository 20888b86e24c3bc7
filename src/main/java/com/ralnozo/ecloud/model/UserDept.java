/*
 * Mutable data holder for one user record, with plain getters and setters only. It carries int ids
 * for department, rank, work and area, an update type and a sex code, plus a string code, two
 * names, a phone and a logo url. The rankid, workid and areaid fields have the same names as the
 * id fields of UserRank, UserWork and UserRegion. Nothing is checked on set, so ints stay 0 and
 * strings stay null until assigned.
 */
package com.ralnozo.ecloud.model;

public class UserDept {
	private int userid;
	private int deptid;
	private int rankid;
	private int workid;
	private int areaid;
	private int updatetype;
	private String usercode;
	private String username;
	private String usernameEn;
	private int sex;
	private String phone;
	private String logourl;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public int getRankid() {
		return rankid;
	}

	public void setRankid(int rankid) {
		this.rankid = rankid;
	}

	public int getWorkid() {
		return workid;
	}

	public void setWorkid(int workid) {
		this.workid = workid;
	}

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}
}
