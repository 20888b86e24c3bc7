/*
 * Holds one chat attachment row in memory. Its fields mirror ChatAttachColumns, and msgid links
 * the attachment to its message. The class has only getters and setters, with no checks on the
 * values.
 */
package com.ralnozo.ecloud.ec.model;

//聊天附件模型类
public class ChatAttachment {
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMsgid() {
		return msgid;
	}
	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
	public String getAttachname() {
		return attachname;
	}
	public void setAttachname(String attachname) {
		this.attachname = attachname;
	}
	public String getAttachdesc() {
		return attachdesc;
	}
	public void setAttachdesc(String attachdesc) {
		this.attachdesc = attachdesc;
	}
	public String getAttachurl() {
		return attachurl;
	}
	public void setAttachurl(String attachurl) {
		this.attachurl = attachurl;
	}
	public String getAttachpath() {
		return attachpath;
	}
	public void setAttachpath(String attachpath) {
		this.attachpath = attachpath;
	}
	public String getAttachlink() {
		return attachlink;
	}
	public void setAttachlink(String attachlink) {
		this.attachlink = attachlink;
	}
	private int id;
	/**
	 * Id of the platformchat row that this attachment belongs to.
	 */
	private int msgid;
	private String attachname;
	private String attachdesc;
	private String attachurl;
	private String attachpath;
	private String attachlink;
}
