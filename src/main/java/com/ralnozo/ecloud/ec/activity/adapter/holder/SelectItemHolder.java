/*
 * Mutable row model for SelectListAdapter: a fixed name and a selected flag that the caller flips.
 */
package com.ralnozo.ecloud.ec.activity.adapter.holder;

/**
 * 单选列表的一项：显示的名称和是否选中
 */
public class SelectItemHolder {
	private String name;
	private boolean selected;

	public SelectItemHolder(String name, boolean selected) {
		this.name = name;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
