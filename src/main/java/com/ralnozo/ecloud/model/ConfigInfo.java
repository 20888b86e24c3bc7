/*
 * Collects settings as plain values: font and font size, a background string, and limits and spans
 * for group size, status pulls, self-info submission, file size, subscriptions and service IP
 * validity. None of the setters checks its argument, so zero or negative limits are stored as
 * given, and code that reads them must cope with such values.
 */
package com.ralnozo.ecloud.model;

public class ConfigInfo {
	private int font;
	private int fontSize;
	/**
	 * Only background is a String; it is null until setBackground is called, while every int
	 * setting starts at 0.
	 */
	private String background;
	/**
	 * Each limit field is independent: no setter adjusts another, and nothing here links
	 * statusPullMax to statusPullMaxRecentContact.
	 */
	private int groupMaxMemberNum;
	private int statusPullTimeout;
	private int statusPullMax;
	private int statusPullMaxRecentContact;
	private int selfInfoSubmitSpan;
	private int fileSizeMax;
	private int subscribeMax;
	private int serviceipValidSpan;

	public int getFont() {
		return font;
	}

	public void setFont(int font) {
		this.font = font;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public int getGroupMaxMemberNum() {
		return groupMaxMemberNum;
	}

	public void setGroupMaxMemberNum(int groupMaxMemberNum) {
		this.groupMaxMemberNum = groupMaxMemberNum;
	}

	public int getStatusPullTimeout() {
		return statusPullTimeout;
	}

	public void setStatusPullTimeout(int statusPullTimeout) {
		this.statusPullTimeout = statusPullTimeout;
	}

	public int getStatusPullMax() {
		return statusPullMax;
	}

	public void setStatusPullMax(int statusPullMax) {
		this.statusPullMax = statusPullMax;
	}

	public int getStatusPullMaxRecentContact() {
		return statusPullMaxRecentContact;
	}

	public void setStatusPullMaxRecentContact(int statusPullMaxRecentContact) {
		this.statusPullMaxRecentContact = statusPullMaxRecentContact;
	}

	public int getSelfInfoSubmitSpan() {
		return selfInfoSubmitSpan;
	}

	public void setSelfInfoSubmitSpan(int selfInfoSubmitSpan) {
		this.selfInfoSubmitSpan = selfInfoSubmitSpan;
	}

	public int getFileSizeMax() {
		return fileSizeMax;
	}

	public void setFileSizeMax(int fileSizeMax) {
		this.fileSizeMax = fileSizeMax;
	}

	public int getSubscribeMax() {
		return subscribeMax;
	}

	public void setSubscribeMax(int subscribeMax) {
		this.subscribeMax = subscribeMax;
	}

	public int getServiceipValidSpan() {
		return serviceipValidSpan;
	}

	public void setServiceipValidSpan(int serviceipValidSpan) {
		this.serviceipValidSpan = serviceipValidSpan;
	}
}
