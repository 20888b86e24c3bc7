/*
 * Caches the views of one forward target row. Each view is looked up by id in the row view on its
 * getter's first call, and the stored field is returned after that.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

/**
 * Caches the views of one forward target row: icon, presence badge and name.
 */
public class ForwardItemHolder {
	private View view;
	private ImageView itemIcon;
	private ImageView leaveIco;
	private TextView itemName;

	public ForwardItemHolder(View view) {
		this.view = view;
	}

	public ImageView getItemIcon() {
		if (itemIcon == null) {
			// Shares the ids iv_user_icon, iv_leave_ico and tv_user_name with the chat member grid
			// cell, so both layouts use the same ids.
			itemIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
		}
		return itemIcon;
	}

	public ImageView getLeaveIco() {
		if (leaveIco == null) {
			leaveIco = (ImageView) view.findViewById(R.id.iv_leave_ico);
		}
		return leaveIco;
	}

	public TextView getItemName() {
		if (itemName == null) {
			itemName = (TextView) view.findViewById(R.id.tv_user_name);
		}
		return itemName;
	}
}
