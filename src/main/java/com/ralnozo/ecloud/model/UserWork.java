/*
 * Mutable holder of a work entry's int id, its name and an int update type, with plain getters and
 * setters and no validation.
 */
package com.ralnozo.ecloud.model;

public class UserWork {
	private int workid;
	private String workname;
	private int updatetype;

	public int getWorkid() {
		return workid;
	}

	public void setWorkid(int workid) {
		this.workid = workid;
	}

	public String getWorkname() {
		return workname;
	}

	public void setWorkname(String workname) {
		this.workname = workname;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
