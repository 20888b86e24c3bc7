/*
 * Fills the chat screen's "more" menu grid. Each cell gets the name at its position in the list
 * passed in and the icon at the same index of MENU_ICONS, so names and icons match only by their
 * order.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

import java.util.List;

/**
 * Grid of the chat screen's "more" menu. Names come from R.array.arrays_menu_chat, in the order
 * ChatActivity.onItemClick expects: album, camera, short video, file, receipt, red packet.
 */
public class ChatMenuAdapter extends ArrayAdapter<String> {

	// 与菜单名称按位置对应的图标
	private static final int[] MENU_ICONS = {
			R.drawable.chat_menu_album,
			R.drawable.chat_menu_camera,
			R.drawable.chat_menu_video,
			R.drawable.chat_menu_file,
			R.drawable.chat_menu_receipt,
			R.drawable.chat_menu_red_packet
	};

	private LayoutInflater mInflater;

	public ChatMenuAdapter(Context context, List<String> menus) {
		super(context, 0, menus);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching it lets the grid's layout params
			// apply, while the grid adds the view itself.
			convertView = mInflater.inflate(R.layout.im_chat_menu_item, parent, false);
		}
		ImageView menuIcon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
		TextView menuName = (TextView) convertView.findViewById(R.id.tv_menu_name);
		// If there were more names than the six icons, those positions would throw
		// ArrayIndexOutOfBoundsException here, so instead they simply get no icon set.
		if (position < MENU_ICONS.length) {
			menuIcon.setImageResource(MENU_ICONS[position]);
		}
		menuName.setText(getItem(position));
		return convertView;
	}
}
