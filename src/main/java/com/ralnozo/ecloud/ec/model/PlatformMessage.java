/*
 * Data holder for a message pushed by a service account: recipient, sender id, creation time in
 * seconds and title. contenttype has no accessor here and is protected, so only subclasses or
 * same-package code set and read it.
 */
package com.ralnozo.ecloud.ec.model;

/**
 * 服务号推送的消息，contenttype 由子类设定（如 "music"、"news"）
 */
public class PlatformMessage {
	protected String contenttype;
	private String touser;
	private String fromuser;
	private int createtime;
	private String title;

	public String getTouser() {
		return touser;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	/**
	 * 发送的服务号id
	 */
	public String getFromuser() {
		return fromuser;
	}

	public void setFromuser(String fromuser) {
		this.fromuser = fromuser;
	}

	/**
	 * 秒
	 */
	public int getCreatetime() {
		return createtime;
	}

	public void setCreatetime(int createtime) {
		this.createtime = createtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
