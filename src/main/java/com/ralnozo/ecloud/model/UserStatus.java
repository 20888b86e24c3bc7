/*
 * Holds two int codes, a login type and an online type, behind plain getters and setters; both
 * start at 0.
 */
package com.ralnozo.ecloud.model;

public class UserStatus {
	private int logintype;
	private int onLinetype;

	public int getLogintype() {
		return logintype;
	}

	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}

	public int getOnLinetype() {
		return onLinetype;
	}

	public void setOnLinetype(int onLinetype) {
		this.onLinetype = onLinetype;
	}
}
