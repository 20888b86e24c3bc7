/*
 * Pairs an int userId with a greetingStr string; both are plain fields set and read through
 * accessors.
 */
package com.ralnozo.ecloud.model;

public class RobotUser {
	private int userId;
	private String greetingStr;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getGreetingStr() {
		return greetingStr;
	}

	public void setGreetingStr(String greetingStr) {
		this.greetingStr = greetingStr;
	}
}
