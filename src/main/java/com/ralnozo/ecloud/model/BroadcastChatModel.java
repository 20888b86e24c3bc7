/*
 * Holds one broadcast conversation entry: chat id, subject, content with its type, send time,
 * senders and a reply count. It has only getters and setters, with no checks.
 */
package com.ralnozo.ecloud.model;

public class BroadcastChatModel {
	private String chatid;
	private String subject;
	private String content;
	private int contentType;
	private int sendTime;
	/**
	 * Senders are held in a single string rather than a list.
	 */
	private String sendUsers;
	private int replyCount;

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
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

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getSendTime() {
		return sendTime;
	}

	public void setSendTime(int sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendUsers() {
		return sendUsers;
	}

	public void setSendUsers(String sendUsers) {
		this.sendUsers = sendUsers;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
}
