/*
 * Pairs an itemtype code with two path strings, path and destPath, which are set and read
 * independently; nothing here copies one into the other.
 */
package com.ralnozo.ecloud.model;

public class ImageModel {
	private int itemtype;
	private String path;
	private String destPath;

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDestPath() {
		return destPath;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}
}
