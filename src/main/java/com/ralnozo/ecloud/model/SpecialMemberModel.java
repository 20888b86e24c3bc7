/*
 * Mutable data holder of four int fields (special id, id type, hide type, oper type) with plain
 * getters and setters and no validation; every field starts at 0 until set.
 */
package com.ralnozo.ecloud.model;

public class SpecialMemberModel {
	private int specialId;
	private int idType;
	private int hideType;
	private int operType;

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}
}
