/*
 * Pairs a long imageid and a file path with a selected flag that starts false and changes only
 * through setSelected.
 */
package com.ralnozo.ecloud.model;

public class PictureFolderItem {
	private long imageid;
	private String filePath;
	private boolean selected;

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
