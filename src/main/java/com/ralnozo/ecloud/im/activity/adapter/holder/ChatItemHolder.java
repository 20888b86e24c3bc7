/*
 * Base holder for one chat message row, giving lazy, cached access to the views common to every
 * message kind: date, avatar, the ivLeaveIco image, user name, send status icon and progress, and
 * the notice, revoke and yhby_view texts. The attachment, image and mail holders read the
 * protected view field to find their own views in the same row.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class ChatItemHolder {

	/**
	 * Set once in the constructor and never replaced, so every cached child belongs to this row.
	 * Subclasses look up their views through it too.
	 */
	protected View view;
	private TextView tvChatDate;
	private ImageView ivUserAlbum;
	private ImageView ivLeaveIco;
	private TextView tvUserName;
	private ImageView ivSendStatus;
	private ProgressBar sendProgress;
	private TextView yhbyView;
	private TextView tvChatNotice;
	private TextView tvChatRevoke;

	public ChatItemHolder(View baseView) {
		view = baseView;
	}

	/**
	 * Returns the row view directly, with no lookup.
	 */
	public View getView() {
		return view;
	}

	public TextView getTvChatDate() {
		if (tvChatDate == null) {
			tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}

	public ImageView getIvUserAlbum() {
		if (ivUserAlbum == null) {
			ivUserAlbum = (ImageView) view.findViewById(R.id.ivUserAlbum);
		}
		return ivUserAlbum;
	}

	public ImageView getIvLeaveIco() {
		if (ivLeaveIco == null) {
			ivLeaveIco = (ImageView) view.findViewById(R.id.ivLeaveIco);
		}
		return ivLeaveIco;
	}

	public TextView getTvUserName() {
		if (tvUserName == null) {
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		}
		return tvUserName;
	}

	public ImageView getIvSendStatus() {
		if (ivSendStatus == null) {
			ivSendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
		}
		return ivSendStatus;
	}

	public ProgressBar getSendProgress() {
		if (sendProgress == null) {
			sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
		}
		return sendProgress;
	}

	public TextView getYhbyView() {
		if (yhbyView == null) {
			yhbyView = (TextView) view.findViewById(R.id.yhby_view);
		}
		return yhbyView;
	}

	public TextView getTvChatNotice() {
		if (tvChatNotice == null) {
			tvChatNotice = (TextView) view.findViewById(R.id.tvChatNotice);
		}
		return tvChatNotice;
	}

	public TextView getTvChatRevoke() {
		if (tvChatRevoke == null) {
			tvChatRevoke = (TextView) view.findViewById(R.id.tvChatRevoke);
		}
		return tvChatRevoke;
	}
}
