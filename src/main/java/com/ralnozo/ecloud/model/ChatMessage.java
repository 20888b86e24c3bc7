/*
 * Describes one chat message with these fields: type, group flag and id, sender and receiver ids,
 * message ids, send time, text, an attached file's name, size and URL, and several counters. It
 * has only getters and setters, and none of them validates. Any combination of values can be
 * stored, so callers must keep them consistent.
 */
package com.ralnozo.ecloud.model;

public class ChatMessage {
	private int messageType;
	private int groupFlag;
	/**
	 * A String, the same type ConstantModel.getGroupId returns; it stays null until set, while
	 * groupFlag starts at 0.
	 */
	private String groupId;
	private int senderId;
	private int receiverId;
	/**
	 * messageId and scrMessageId are long, unlike the int netId, so copying either into an int
	 * field would drop its high 32 bits.
	 */
	private long messageId;
	private int netId;
	private int sendtime;
	private String message;
	private String filename;
	private int filesize;
	private String url;
	private int receipt;
	private int callreply;
	private long scrMessageId;
	private int offline;
	/**
	 * msgtotal and offlinemsgtotal are separate counters; neither setter updates the other.
	 */
	private int msgtotal;
	private int offlinemsgtotal;
	private int grouptime;

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getGroupFlag() {
		return groupFlag;
	}

	public void setGroupFlag(int groupFlag) {
		this.groupFlag = groupFlag;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public int getNetId() {
		return netId;
	}

	public void setNetId(int netId) {
		this.netId = netId;
	}

	public int getSendtime() {
		return sendtime;
	}

	public void setSendtime(int sendtime) {
		this.sendtime = sendtime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getReceipt() {
		return receipt;
	}

	public void setReceipt(int receipt) {
		this.receipt = receipt;
	}

	public int getCallreply() {
		return callreply;
	}

	public void setCallreply(int callreply) {
		this.callreply = callreply;
	}

	public long getScrMessageId() {
		return scrMessageId;
	}

	public void setScrMessageId(long scrMessageId) {
		this.scrMessageId = scrMessageId;
	}

	public int getOffline() {
		return offline;
	}

	public void setOffline(int offline) {
		this.offline = offline;
	}

	public int getMsgtotal() {
		return msgtotal;
	}

	public void setMsgtotal(int msgtotal) {
		this.msgtotal = msgtotal;
	}

	public int getOfflinemsgtotal() {
		return offlinemsgtotal;
	}

	public void setOfflinemsgtotal(int offlinemsgtotal) {
		this.offlinemsgtotal = offlinemsgtotal;
	}

	public int getGrouptime() {
		return grouptime;
	}

	public void setGrouptime(int grouptime) {
		this.grouptime = grouptime;
	}
}
