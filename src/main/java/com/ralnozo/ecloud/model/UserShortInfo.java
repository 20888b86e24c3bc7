/*
 * Holds a single username string behind a plain getter and setter.
 */
package com.ralnozo.ecloud.model;

public class UserShortInfo {
	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
