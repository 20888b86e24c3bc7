/*
 * Gives the red packet row binder typed access to that row's views. Each view is found by id in
 * the inherited row view the first time its getter is called, and is kept in a field after that.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

/**
 * Holder for red packet rows: the tappable packet, its bubble background, icon, greeting, status
 * text ("查看红包" / "已查看") and type label.
 */
public class ChatItemRedPacketHolder extends ChatItemHolder {
	/**
	 * Null until the matching getter runs. If the id is absent from the inflated layout,
	 * findViewById keeps returning null and the getter looks the view up again on every call.
	 */
	private RelativeLayout redPacketContainer;
	private LinearLayout msgBg;
	private ImageView rpIcon;
	private TextView greetingTv;
	private TextView statusTv;
	private TextView typeTv;

	public ChatItemRedPacketHolder(View baseView) {
		super(baseView);
	}

	public RelativeLayout getRedPacketContainer() {
		if (redPacketContainer == null) {
			// The cast needs rl_red_packet to be a RelativeLayout in the layout, or the first call
			// throws ClassCastException.
			redPacketContainer = (RelativeLayout) view.findViewById(R.id.rl_red_packet);
		}
		return redPacketContainer;
	}

	public LinearLayout getMsgBg() {
		if (msgBg == null) {
			msgBg = (LinearLayout) view.findViewById(R.id.ll_rp_msg_bg);
		}
		return msgBg;
	}

	public ImageView getRpIcon() {
		if (rpIcon == null) {
			rpIcon = (ImageView) view.findViewById(R.id.iv_rp_icon);
		}
		return rpIcon;
	}

	public TextView getGreetingTv() {
		if (greetingTv == null) {
			greetingTv = (TextView) view.findViewById(R.id.tv_rp_greeting);
		}
		return greetingTv;
	}

	public TextView getStatusTv() {
		if (statusTv == null) {
			statusTv = (TextView) view.findViewById(R.id.tv_rp_status);
		}
		return statusTv;
	}

	public TextView getTypeTv() {
		if (typeTv == null) {
			typeTv = (TextView) view.findViewById(R.id.tv_rp_type);
		}
		return typeTv;
	}
}
