/*
 * Holds one member row of a chat: the chatid it belongs to, the member's userid and name, sex, two
 * album strings, and itemtype, state and time codes. All of them are plain fields behind getters
 * and setters with no checks, so unset ints read as 0 and unset strings as null.
 */
package com.ralnozo.ecloud.model;

public class ChatMemberModel {
	private int id;
	private String chatid;
	private int userid;
	private String username;
	private int sex;
	private String album;
	/**
	 * Kept apart from album, and no method here fills one from the other, so callers must set
	 * each.
	 */
	private String localAlbum;
	private int itemtype;
	private int state;
	private int time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getLocalAlbum() {
		return localAlbum;
	}

	public void setLocalAlbum(String localAlbum) {
		this.localAlbum = localAlbum;
	}

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
