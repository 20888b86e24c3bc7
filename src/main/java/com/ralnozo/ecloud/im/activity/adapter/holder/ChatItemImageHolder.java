/*
 * Extends the chat row holder with the views of an image message: a selection checkbox, two image
 * views, a loading bar, the ivImageTrans image, a download status icon, a progress text, the
 * content cell and two container layouts. Every getter follows the same rule: look the view up by
 * id in the shared row on the first call, cache it, and return the cached view after that.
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

public class ChatItemImageHolder extends ChatItemHolder {
	private ImageView ivImageIco;
	/**
	 * Two fields share one declaration, but each still has its own getter and its own id,
	 * ivImageIco_nomal and ivDownloadStatus.
	 */
	private ImageView ivImageIcoNomal, ivDownloadStatus;
	private TextView tvImageProgress;
	private FrameLayout chatContentCell;
	private LinearLayout chatitem_ly;
	private RelativeLayout chatitem_rl;
	private CheckBox checkBoxImage;
	private  ProgressBar ivloadingBar;
	private  ImageView ivImageTrans;

	public ChatItemImageHolder(View baseView) {
		super(baseView);
	}

	public CheckBox getCheckBoxImage() {
		if (checkBoxImage == null) {
			checkBoxImage = (CheckBox) super.view.findViewById(R.id.checkbox_img);
		}
		return checkBoxImage;
	}
	
	public ImageView getIvImageIco() {
		if (ivImageIco == null) {
			ivImageIco = (ImageView) super.view.findViewById(R.id.ivImageIco);
		}
		return ivImageIco;
	}
	
	public ImageView getIvImageIcoNomal() {
		if (ivImageIcoNomal == null) {
			ivImageIcoNomal = (ImageView) super.view.findViewById(R.id.ivImageIco_nomal);
		}
		return ivImageIcoNomal;
	}
	
	public ProgressBar getIvloadingBar(){
		if (ivloadingBar == null) {
			ivloadingBar = (ProgressBar) super.view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}

	public ImageView getIvImageTrans() {
		if (ivImageTrans == null) {
			ivImageTrans = (ImageView) super.view.findViewById(R.id.ivImageTrans);
		}
		return ivImageTrans;
	}
	
	public ImageView getIvDownloadStatus() {
		if (ivDownloadStatus == null) {
			ivDownloadStatus = (ImageView) super.view.findViewById(R.id.ivDownloadStatus);
		}
		return ivDownloadStatus;
	}

	public TextView getTvImageProgress() {
		if (tvImageProgress == null) {
			tvImageProgress = (TextView) super.view.findViewById(R.id.tvImageProgress);
		}
		return tvImageProgress;
	}

	/**
	 * chatContentCell is cast to FrameLayout here, so a row whose chatContentCell has another type
	 * makes the first call throw ClassCastException.
	 */
	public FrameLayout getChatContentCell() {
		if (chatContentCell == null) {
			chatContentCell = (FrameLayout) super.view.findViewById(R.id.chatContentCell);
		}
		return chatContentCell;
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
