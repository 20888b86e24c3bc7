/*
 * Plain data holder for one service account: a numeric id plus a title, a description and an image
 * path, each read and written through a matching getter and setter with no checks.
 */
package com.ralnozo.ecloud.ec.model;

/**
 * 服务号（微平台）
 */
public class Platform {
	private int pid;
	private String title;
	private String desc;
	private String imgpath;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
}
