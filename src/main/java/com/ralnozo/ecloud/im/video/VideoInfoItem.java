package com.ralnozo.ecloud.im.video;

/**
 * One video file offered in the video picker, with its selection state.
 */
public class VideoInfoItem {
	private String filePath;
	private boolean selected;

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
