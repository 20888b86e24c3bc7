/*
 * Describes one picture folder by name, a count and a long imageid; count is stored as given and
 * is not recomputed from any list.
 */
package com.ralnozo.ecloud.model;

public class PictureFolder {
	private String name;
	private int count;
	private long imageid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}
}
