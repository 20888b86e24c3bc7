/*
 * Uses screen width divided by 5 for both cell width and height in DeskTopListAdapter, for example
 * 216 px on a 1080 px screen.
 */
package com.priderix.android.adapter;

import android.content.Context;

import com.priderix.android.DBmodel.Desktop;

import java.util.List;

/**
 * 工作台页（DeskTopActivity）的分组列表：每组一行（组图标、组名、模块九宫格），
 * 图标格子宽高为屏幕宽度的 1/5。行的绘制与点击同 DeskTopListAdapter（不带手势锁）。
 */
public class DeskTopAdapter extends DeskTopListAdapter {

	public DeskTopAdapter(Context c, List<List<Desktop>> list) {
		super(c, list, c.getResources().getDisplayMetrics().widthPixels / 5,
				c.getResources().getDisplayMetrics().widthPixels / 5);
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setList(List<List<Desktop>> list) {
		this.list = list;
	}
}
