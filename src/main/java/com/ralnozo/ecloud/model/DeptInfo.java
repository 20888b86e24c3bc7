/*
 * Holds one department record: its deptid and parentid, a name in two fields, a sort value and an
 * updatetype code, all plain fields with getters and setters. Nothing here orders records by sort
 * or links parentid to another record.
 */
package com.ralnozo.ecloud.model;

public class DeptInfo {
	private int deptid;
	private int parentid;
	private String deptname;
	private String deptnameEn;
	private int sort;
	private int updatetype;

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getDeptnameEn() {
		return deptnameEn;
	}

	public void setDeptnameEn(String deptnameEn) {
		this.deptnameEn = deptnameEn;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
