/*
 * Mutable holder of a rank's int id, its name and an int update type, with plain getters and
 * setters and no validation.
 */
package com.ralnozo.ecloud.model;

public class UserRank {
	private int rankid;
	private String rankname;
	private int updatetype;

	public int getRankid() {
		return rankid;
	}

	public void setRankid(int rankid) {
		this.rankid = rankid;
	}

	public String getRankname() {
		return rankname;
	}

	public void setRankname(String rankname) {
		this.rankname = rankname;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
