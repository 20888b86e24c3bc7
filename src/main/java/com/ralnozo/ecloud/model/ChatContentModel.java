/*
 * Holds one chat message: its ids, sender, text and type, time values, send, read and receipt
 * flags, an attachment with its name, size and URL, and a map of image strings. It is
 * Serializable, so whole instances can be written out or passed wherever Serializable is required.
 * Beyond the accessors, getChatContent gives the text for the conversation list, and
 * toChatFileModel copies the attachment fields into a new file record.
 */
package com.ralnozo.ecloud.model;

import java.io.Serializable;
import java.util.HashMap;

public class ChatContentModel implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the fields stay compatible; changing
	 * it makes older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String chatid;
	private int selfid;
	private int userid;
	private String username;
	private int userSex;
	private String content;
	private int contenttype;
	private int chattime;
	/**
	 * The chat time is an int and the chat date a separate string; nothing here keeps the two in
	 * step.
	 */
	private String chatdate;
	private int sendflag;
	private int readflag;
	private int readtime;
	private int receipt;
	private int fromToFlag;
	private int msgType;
	/**
	 * Message ids are longs, unlike the int userid and selfid.
	 */
	private long msgid;
	private long srcMsgid;
	private int listenflag;
	private String attachment;
	private String attachmentName;
	private int attachmentSize;
	private String attachmentUrl;
	private int isthumbnail;
	private long fileid;
	private int grouptime;
	private String yhbyCount;
	private int yhbyReadTag;
	private boolean download;
	/**
	 * HashMap and String are both Serializable, so this map is written out together with the
	 * message.
	 */
	private HashMap<String,String> images;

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

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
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

	public String getChatdate() {
		return chatdate;
	}

	public void setChatdate(String chatdate) {
		this.chatdate = chatdate;
	}

	public int getSendflag() {
		return sendflag;
	}

	public void setSendflag(int sendflag) {
		this.sendflag = sendflag;
	}

	public int getReadflag() {
		return readflag;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}

	public int getReadtime() {
		return readtime;
	}

	public void setReadtime(int readtime) {
		this.readtime = readtime;
	}

	public int getReceipt() {
		return receipt;
	}

	public void setReceipt(int receipt) {
		this.receipt = receipt;
	}

	public int getFromToFlag() {
		return fromToFlag;
	}

	public void setFromToFlag(int fromToFlag) {
		this.fromToFlag = fromToFlag;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public long getSrcMsgid() {
		return srcMsgid;
	}

	public void setSrcMsgid(long srcMsgid) {
		this.srcMsgid = srcMsgid;
	}

	public int getListenflag() {
		return listenflag;
	}

	public void setListenflag(int listenflag) {
		this.listenflag = listenflag;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public int getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(int attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public int getIsthumbnail() {
		return isthumbnail;
	}

	public void setIsthumbnail(int isthumbnail) {
		this.isthumbnail = isthumbnail;
	}

	public long getFileid() {
		return fileid;
	}

	public void setFileid(long fileid) {
		this.fileid = fileid;
	}

	public int getGrouptime() {
		return grouptime;
	}

	public void setGrouptime(int grouptime) {
		this.grouptime = grouptime;
	}

	public String getYhbyCount() {
		return yhbyCount;
	}

	public void setYhbyCount(String yhbyCount) {
		this.yhbyCount = yhbyCount;
	}

	public int getYhbyReadTag() {
		return yhbyReadTag;
	}

	public void setYhbyReadTag(int yhbyReadTag) {
		this.yhbyReadTag = yhbyReadTag;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public HashMap<String,String> getImages() {
		return images;
	}

	public void setImages(HashMap<String,String> images) {
		this.images = images;
	}

	/** 会话列表中显示的内容 */
	public String getChatContent() {
		// Returns content unchanged, the same value that getContent gives.
		return content;
	}

	/** 文件消息转为文件记录 */
	public ChatFileModel toChatFileModel() {
		// Each call builds a new ChatFileModel.
		ChatFileModel file = new ChatFileModel();
		file.setMsgid(msgid);
		file.setChatid(chatid);
		file.setFileName(attachmentName);
		// The attachment field becomes the file path, and attachmentName the file name.
		file.setFilePath(attachment);
		file.setFileSize(attachmentSize);
		file.setFileUrl(attachmentUrl);
		// userid becomes the sender id, chattime the sender time, and selfid the owner id.
		file.setSenderid(userid);
		file.setSenderTime(chattime);
		file.setOwnerid(selfid);
		// id, contenttype, isthumbnail, fileid and the other remaining fields are not copied.
		file.setDownload(download);
		return file;
	}
}
