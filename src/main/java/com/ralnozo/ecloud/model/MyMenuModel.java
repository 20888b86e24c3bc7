/*
 * Holds one menu entry: its name, an int iconRes value and an unread count, each stored as given
 * with no checks.
 */
package com.ralnozo.ecloud.model;

public class MyMenuModel {
	private String menuName;
	private int iconRes;
	private int unReadCount;

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
}
