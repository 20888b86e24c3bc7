/*
 * Holds one light-app entry: owner user id, app id, name, logo and link URLs, a tip, a display
 * order, an update time, an auth type and two counts. It has no logic, and each field has a getter
 * and a setter.
 */
package com.ralnozo.ecloud.model;

import android.net.Uri;

public class AppModel {
	/**
	 * Content provider address for these rows, parsed once when the class loads.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.ralnozo.ecloud.im_lightapp");

	private String userId;
	private String appid;
	/**
	 * Unlike the other fields this one is public, so it can be changed without setAppName.
	 */
	public String appName;
	private String appLogoUrl;
	private String appUrl;
	private String appTip;
	private int appOrder;
	/**
	 * The update time is kept as a string, not as a number.
	 */
	private String appUpdateTime;
	private int appAuthtype;
	private int unReadCount;
	private int total;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppLogoUrl() {
		return appLogoUrl;
	}

	public void setAppLogoUrl(String appLogoUrl) {
		this.appLogoUrl = appLogoUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppTip() {
		return appTip;
	}

	public void setAppTip(String appTip) {
		this.appTip = appTip;
	}

	public int getAppOrder() {
		return appOrder;
	}

	public void setAppOrder(int appOrder) {
		this.appOrder = appOrder;
	}

	public String getAppUpdateTime() {
		return appUpdateTime;
	}

	public void setAppUpdateTime(String appUpdateTime) {
		this.appUpdateTime = appUpdateTime;
	}

	public int getAppAuthtype() {
		return appAuthtype;
	}

	public void setAppAuthtype(int appAuthtype) {
		this.appAuthtype = appAuthtype;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
