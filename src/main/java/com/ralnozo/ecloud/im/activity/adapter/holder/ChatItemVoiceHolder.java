/*
 * Gives the voice row binder typed, cached access to that row's views through the row view held by
 * ChatItemHolder. Every getter follows the same pattern: find the view by id on first use, keep it
 * in a field, and return the field afterwards, so repeated binds of a recycled row do not search
 * the view tree again.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

/**
 * Holder for voice chat rows: the tappable voice bubble, its length text, the unheard dot and the
 * download state views.
 */
public class ChatItemVoiceHolder extends ChatItemHolder {
	/**
	 * All null until first requested. An id missing from the layout keeps its field null, and its
	 * getter then searches again on each call.
	 */
	private CheckBox checkBoxVoice;
	private FrameLayout voiceLayout;
	private TextView tvVoiceSize;
	private ImageView ivNewFlag;
	private ImageView ivDownloadStatus;
	private ProgressBar ivloadingBar;
	private LinearLayout chatitem_ly;
	private RelativeLayout chatitem_rl;

	public ChatItemVoiceHolder(View baseView) {
		super(baseView);
	}

	public CheckBox getCheckBoxVoice() {
		if (checkBoxVoice == null) {
			checkBoxVoice = (CheckBox) super.view.findViewById(R.id.checkbox_voice);
		}
		return checkBoxVoice;
	}

	/**
	 * The adapter also looks voiceLayout up as a FrameLayout, so the layouts must use that type.
	 */
	public FrameLayout getVoiceLayout() {
		if (voiceLayout == null) {
			voiceLayout = (FrameLayout) super.view.findViewById(R.id.voiceLayout);
		}
		return voiceLayout;
	}

	public TextView getTvVoiceSize() {
		if (tvVoiceSize == null) {
			tvVoiceSize = (TextView) super.view.findViewById(R.id.tvVoiceSize);
		}
		return tvVoiceSize;
	}

	public ImageView getIvNewFlag() {
		if (ivNewFlag == null) {
			ivNewFlag = (ImageView) super.view.findViewById(R.id.ivNewFlag);
		}
		return ivNewFlag;
	}

	/**
	 * Uses the same ids, ivDownloadStatus and ivloadingBar, as ChatItemTextHolder, so the layouts
	 * of both row kinds must declare them with these view types.
	 */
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
