/*
 * Gives the text row binder typed, cached access to the views of a text or long-text message row:
 * the check box, the content text and its cell, the receipt mark, the download state icon and
 * spinner, and two outer containers. Lookups go through the row view held by ChatItemHolder and
 * happen lazily, so a row only pays for the views its binder touches.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

/**
 * Holder for text and long-text chat rows. Each getter finds its view on the first call and
 * returns the cached one afterwards.
 */
public class ChatItemTextHolder extends ChatItemHolder {
	/**
	 * Each field stays null until its getter's first call. A missing id leaves it null, so that
	 * getter repeats findViewById on every later call.
	 */
	private CheckBox mCheckBox;
	private TextView tvChatContent;
	private RelativeLayout chatContentCell;
	private ImageView ivReceipt;
	private ImageView ivDownloadStatus;
	private ProgressBar ivloadingBar;
	private LinearLayout chatitem_ly;
	private RelativeLayout chatitem_rl;

	public ChatItemTextHolder(View baseView) {
		super(baseView);
	}

	public CheckBox getmCheckBox() {
		if (mCheckBox == null) {
			mCheckBox = (CheckBox) super.view.findViewById(R.id.checkbox_text);
		}
		return mCheckBox;
	}

	public TextView getTvChatContent() {
		if (tvChatContent == null) {
			tvChatContent = (TextView) super.view.findViewById(R.id.tvChatContent);
		}
		return tvChatContent;
	}

	public RelativeLayout getChatContentCell() {
		if (chatContentCell == null) {
			chatContentCell = (RelativeLayout) super.view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
	}

	public ImageView getIvReceipt() {
		if (ivReceipt == null) {
			ivReceipt = (ImageView) super.view.findViewById(R.id.ivReceipt);
		}
		return ivReceipt;
	}

	public ImageView getIvDownloadStatus() {
		if (ivDownloadStatus == null) {
			ivDownloadStatus = (ImageView) super.view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	public ProgressBar getIvloadingBar() {
		if (ivloadingBar == null) {
			ivloadingBar = (ProgressBar) super.view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}

	/**
	 * ChatItem_rl and ChatItem_ly are two different containers, a RelativeLayout and a
	 * LinearLayout, and the casts need those exact types in every layout this holder is built on.
	 */
	public RelativeLayout getChatitemrl() {
		if (chatitem_rl == null) {
			chatitem_rl = (RelativeLayout) super.view.findViewById(R.id.ChatItem_rl);
		}
		return chatitem_rl;
	}

	public LinearLayout getChatitemly() {
		if (chatitem_ly == null) {
			chatitem_ly = (LinearLayout) super.view.findViewById(R.id.ChatItem_ly);
		}
		return chatitem_ly;
	}
}
