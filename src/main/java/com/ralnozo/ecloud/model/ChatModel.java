/*
 * Holds one entry of a chat list: chatid, own and creator ids, chat type, subject, last content
 * and its type, times, a top flag, sex, an unread count and a checked flag. The fields are plain
 * values behind getters and setters, and grouptype is the only one with a non-default starting
 * value.
 */
package com.ralnozo.ecloud.model;

public class ChatModel {
	private int id;
	private String chatid;
	private int selfid;
	private int chattype;
	private String subject;
	private String content;
	private int contenttype;
	private int chattime;
	private int creatorid;
	private int createTime;
	/**
	 * As a field initializer this applies to every new instance, so a ChatModel built without
	 * setGrouptype reads 3, while every other int field starts at 0.
	 */
	private int grouptype = 3; // an ordinary chat, as in the table (0 is the service accounts' row)
	private int isTop;
	private int sex;
	/**
	 * Stored as given; nothing here increments or clamps it, so a negative count passes through.
	 */
	private int unReadCount;
	/**
	 * False on a new instance; only setChecked changes it.
	 */
	private boolean checked;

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

	public int getSelfid() {
		return selfid;
	}

	public void setSelfid(int selfid) {
		this.selfid = selfid;
	}

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContenttype() {
		return contenttype;
	}

	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public int getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(int creatorid) {
		this.creatorid = creatorid;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
