/*
 * Mutable holder of an area's int id, its name and an int update type, with plain getters and
 * setters and no validation.
 */
package com.ralnozo.ecloud.model;

public class UserRegion {
	private int areaid;
	private String areaname;
	private int updatetype;

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
