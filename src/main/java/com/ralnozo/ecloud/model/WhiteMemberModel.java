/*
 * Mutable holder of four int fields (special id, white id, id type, oper type) with plain getters
 * and setters; unlike SpecialMemberModel it adds a white id and has no hide type.
 */
package com.ralnozo.ecloud.model;

public class WhiteMemberModel {
	private int specialId;
	private int whiteId;
	private int idType;
	private int operType;

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public int getWhiteId() {
		return whiteId;
	}

	public void setWhiteId(int whiteId) {
		this.whiteId = whiteId;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}
}
