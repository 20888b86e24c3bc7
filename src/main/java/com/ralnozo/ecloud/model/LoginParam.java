/*
 * Carries a batch of settings, timestamps and ids: limits and intervals such as group size, status
 * pulls and file size, several time values, timestamps for separate data sets, a company id,
 * server time, syntype, and the purview and purviewAttr arrays. The first group are public fields
 * read and written directly; the rest are private fields behind getters and setters. There is no
 * logic, so values are stored exactly as given.
 */
package com.ralnozo.ecloud.model;

public class LoginParam {
	/**
	 * Public with no accessors, unlike the private fields from companyID on. LoginInfo has a
	 * private field of the same name, and nothing here copies between them.
	 */
	public int cModifyPersonalAuditPeriod;
	public int cMobileGetStatusInterval;
	public int cMobileMaxSendFileSize;
	public int cMobileServiceExpiry;
	public int wGroupMaxMemberNum;
	public int wGetStatusMaxNum;
	public int wPCUploadRecentContact;
	public int wPCTempSubscribeMaxNum;
	public int freqContactTime;
	public int defaultFreqContactTime;
	public int freqDeptTime;
	public int concernUserTime;
	public int selfPortraitTime;
	public int othersPortraitTime;
	private int companyID;
	private int servercurrenttime;
	private int syntype;
	private int dtimestamp;
	private int utimestamp;
	private int dutimestamp;
	private int ranktimestamp;
	private int protimestamp;
	private int areatimestamp;
	private int vgutimestamp;
	private int selfInfoTime;
	private int[] purview;
	private int[] purviewAttr;

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public int getServercurrenttime() {
		return servercurrenttime;
	}

	public void setServercurrenttime(int servercurrenttime) {
		this.servercurrenttime = servercurrenttime;
	}

	public int getSyntype() {
		return syntype;
	}

	public void setSyntype(int syntype) {
		this.syntype = syntype;
	}

	public int getDtimestamp() {
		return dtimestamp;
	}

	public void setDtimestamp(int dtimestamp) {
		this.dtimestamp = dtimestamp;
	}

	public int getUtimestamp() {
		return utimestamp;
	}

	public void setUtimestamp(int utimestamp) {
		this.utimestamp = utimestamp;
	}

	public int getDutimestamp() {
		return dutimestamp;
	}

	public void setDutimestamp(int dutimestamp) {
		this.dutimestamp = dutimestamp;
	}

	public int getRanktimestamp() {
		return ranktimestamp;
	}

	public void setRanktimestamp(int ranktimestamp) {
		this.ranktimestamp = ranktimestamp;
	}

	public int getProtimestamp() {
		return protimestamp;
	}

	public void setProtimestamp(int protimestamp) {
		this.protimestamp = protimestamp;
	}

	public int getAreatimestamp() {
		return areatimestamp;
	}

	public void setAreatimestamp(int areatimestamp) {
		this.areatimestamp = areatimestamp;
	}

	public int getVgutimestamp() {
		return vgutimestamp;
	}

	public void setVgutimestamp(int vgutimestamp) {
		this.vgutimestamp = vgutimestamp;
	}

	public int getSelfInfoTime() {
		return selfInfoTime;
	}

	public void setSelfInfoTime(int selfInfoTime) {
		this.selfInfoTime = selfInfoTime;
	}

	public int[] getPurview() {
		return purview;
	}

	/**
	 * Stores the array reference, not a copy, so purview and purviewAttr both reflect later edits
	 * made to the arrays passed in.
	 */
	public void setPurview(int[] purview) {
		this.purview = purview;
	}

	public int[] getPurviewAttr() {
		return purviewAttr;
	}

	public void setPurviewAttr(int[] purviewAttr) {
		this.purviewAttr = purviewAttr;
	}
}
