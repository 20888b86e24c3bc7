/*
 * Pairs a chatID string with an int timestamp, both stored as given with no checks.
 */
package com.ralnozo.ecloud.model;

public class ReadedNotice {
	private String chatID;
	private int timestamp;

	public String getChatID() {
		return chatID;
	}

	public void setChatID(String chatID) {
		this.chatID = chatID;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
}
