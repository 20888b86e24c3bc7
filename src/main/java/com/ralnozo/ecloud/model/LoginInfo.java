/*
 * Holds the signed-in user's profile, login name and password, a save flag, a set of time values,
 * and two parallel arrays, purviews and purviewParams. Beyond the accessors, containsPurview and
 * getPurviewParam look up a purview code in those arrays. The two arrays must therefore line up
 * index by index, with purviewParams[i] belonging to purviews[i].
 */
package com.ralnozo.ecloud.model;

public class LoginInfo {
	private int userid;
	private String usercode;
	private String username;
	private String username_en;
	private int sex;
	private String sign;
	private int companyid;
	private String loginName;
	private String loginPassword;
	private int saveFlag;
	private int[] purviews;
	private int[] purviewParams;
	private int cModifyPersonalAuditPeriod;
	private int freqcontacttime;
	private int defaultfreqcontacttime;
	private int freqdepttime;
	private int vgrouptime;
	private int albumtime_self;
	private int infotime_self;
	private int specialTimeStamp;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername_en() {
		return username_en;
	}

	public void setUsername_en(String username_en) {
		this.username_en = username_en;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public int getSaveFlag() {
		return saveFlag;
	}

	public void setSaveFlag(int saveFlag) {
		this.saveFlag = saveFlag;
	}

	public int[] getPurviews() {
		return purviews;
	}

	/**
	 * Keeps the caller's array itself, not a copy, so later changes to that array show up in
	 * containsPurview and getPurviewParam.
	 */
	public void setPurviews(int[] purviews) {
		this.purviews = purviews;
	}

	public int[] getPurviewParams() {
		return purviewParams;
	}

	public void setPurviewParams(int[] purviewParams) {
		this.purviewParams = purviewParams;
	}

	public int getcModifyPersonalAuditPeriod() {
		return cModifyPersonalAuditPeriod;
	}

	public void setcModifyPersonalAuditPeriod(int cModifyPersonalAuditPeriod) {
		this.cModifyPersonalAuditPeriod = cModifyPersonalAuditPeriod;
	}

	public int getfreqcontacttime() {
		return freqcontacttime;
	}

	public void setfreqcontacttime(int freqcontacttime) {
		this.freqcontacttime = freqcontacttime;
	}

	public int getdefaultfreqcontacttime() {
		return defaultfreqcontacttime;
	}

	public void setdefaultfreqcontacttime(int defaultfreqcontacttime) {
		this.defaultfreqcontacttime = defaultfreqcontacttime;
	}

	public int getfreqdepttime() {
		return freqdepttime;
	}

	public void setfreqdepttime(int freqdepttime) {
		this.freqdepttime = freqdepttime;
	}

	public int getvgrouptime() {
		return vgrouptime;
	}

	public void setvgrouptime(int vgrouptime) {
		this.vgrouptime = vgrouptime;
	}

	public int getalbumtime_self() {
		return albumtime_self;
	}

	public void setalbumtime_self(int albumtime_self) {
		this.albumtime_self = albumtime_self;
	}

	public int getinfotime_self() {
		return infotime_self;
	}

	public void setinfotime_self(int infotime_self) {
		this.infotime_self = infotime_self;
	}

	public int getSpecialTimeStamp() {
		return specialTimeStamp;
	}

	public void setSpecialTimeStamp(int specialTimeStamp) {
		this.specialTimeStamp = specialTimeStamp;
	}

	/**
	 * A linear scan that returns true on the first equal code; a null or empty purviews array
	 * gives false.
	 */
	public boolean containsPurview(int purview) {
		if (purviews == null) {
			return false;
		}
		for (int p : purviews) {
			if (p == purview) {
				return true;
			}
		}
		return false;
	}

	/** 权限 purview 的参数，没有该权限时返回0 */
	public int getPurviewParam(int purview) {
		// Both arrays are needed; if either is null the result is 0, the same as for a missing
		// purview.
		if (purviews == null || purviewParams == null) {
			return 0;
		}
		// Only indexes present in both arrays are searched. With purviews {3, 5} and purviewParams
		// {10, 20}, getPurviewParam(5) returns 20. With purviewParams {10}, index 1 is never
		// reached and it returns 0. For a repeated code the first match wins.
		for (int i = 0; i < purviews.length && i < purviewParams.length; i++) {
			if (purviews[i] == purview) {
				return purviewParams[i];
			}
		}
		// A result of 0 cannot tell a missing purview from one whose parameter is 0;
		// containsPurview answers the first question.
		return 0;
	}
}
