/*
 * Holds one record: date, flyNum, airport, loginNum and errcode as strings, an int status, a long
 * uploadtime and a list of ImageModel entries. The images list is stored and returned by
 * reference, so later changes to the list a caller passed in show through getImages. It is null
 * until set.
 */
package com.ralnozo.ecloud.model;

import java.util.List;

public class FlyModel {
	private String date;
	private String flyNum;
	private String airport;
	private String loginNum;
	private String errcode;
	private int status;
	private long uploadtime;
	private List<ImageModel> images;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFlyNum() {
		return flyNum;
	}

	public void setFlyNum(String flyNum) {
		this.flyNum = flyNum;
	}

	public String getAirport() {
		return airport;
	}

	public void setAirport(String airport) {
		this.airport = airport;
	}

	public String getLoginNum() {
		return loginNum;
	}

	public void setLoginNum(String loginNum) {
		this.loginNum = loginNum;
	}

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getUploadtime() {
		return uploadtime;
	}

	public void setUploadtime(long uploadtime) {
		this.uploadtime = uploadtime;
	}

	public List<ImageModel> getImages() {
		return images;
	}

	public void setImages(List<ImageModel> images) {
		this.images = images;
	}
}
