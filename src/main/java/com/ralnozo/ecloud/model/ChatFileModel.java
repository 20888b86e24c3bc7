/*
 * Carries the details of one file attached to a chat as plain fields, each with a getter and a
 * setter: ids, chat and message keys, name, local path, size, URL, sender, owner and a download
 * flag. No method checks or converts anything. Each getter returns exactly what its setter last
 * stored, or the Java default (0, false or null) if it was never set.
 */
package com.ralnozo.ecloud.model;

public class ChatFileModel {
	private int id;
	private long msgid;
	private String chatid;
	private String fileName;
	private String filePath;
	/**
	 * An int, so a size above Integer.MAX_VALUE cannot be held here.
	 */
	private int fileSize;
	private String fileUrl;
	private int senderid;
	private int senderTime;
	private int ownerid;
	private boolean download;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getSenderid() {
		return senderid;
	}

	public void setSenderid(int senderid) {
		this.senderid = senderid;
	}

	public int getSenderTime() {
		return senderTime;
	}

	public void setSenderTime(int senderTime) {
		this.senderTime = senderTime;
	}

	public int getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(int ownerid) {
		this.ownerid = ownerid;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}
}
