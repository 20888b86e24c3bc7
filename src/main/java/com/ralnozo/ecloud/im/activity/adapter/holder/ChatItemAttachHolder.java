/*
 * Extends the chat row holder with the views of an attachment message: a selection checkbox, file
 * icon, size, description and progress texts, a progress bar, the content cell, two container
 * layouts and a one-line preview text. Each getter finds its view by id in the shared row on the
 * first call and caches it. A missing id leaves the field null, so the lookup is retried on the
 * next call.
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

public class ChatItemAttachHolder extends ChatItemHolder {
	
	
	private CheckBox checkBoxAttach;
	private ImageView ivAttachmentIco;
	private TextView tvAttachmentSize;
	private ProgressBar progressBar;
	private TextView tvAttachmentProgress;
	private RelativeLayout chatContentCell;
	private LinearLayout chatitem_ly;
	private RelativeLayout chatitem_rl;
	private TextView tvAttachmentDesc;

	private  TextView chat_tv_oneLinePreview;
	
	
	public ChatItemAttachHolder(View baseView) {
		super(baseView);
	}
	
	public CheckBox getCheckBoxAttach(){
		if (checkBoxAttach == null) {
			checkBoxAttach = (CheckBox) super.view.findViewById(R.id.checkbox_attach);
		}
		return checkBoxAttach;
	}
	
	public ImageView getIvAttachmentIco() {
		if (ivAttachmentIco == null) {
			ivAttachmentIco = (ImageView) super.view.findViewById(R.id.ivAttachmentIco);
		}
		return ivAttachmentIco;
	}
	
	public TextView getTvAttachmentSize(){
		if (tvAttachmentSize == null ) {
			tvAttachmentSize = (TextView) super.view.findViewById(R.id.tvAttachmentSize);
		}
		return tvAttachmentSize;
	}
	
	/**
	 * Returns the ProgressBar with id progressbar_chat_item_file.
	 */
	public ProgressBar getProgress(){
		if (progressBar == null) {
			progressBar = (ProgressBar) super.view.findViewById(R.id.progressbar_chat_item_file);
		}
		return progressBar;
	}
	
	public TextView getTvAttachmentDesc() {
        if (tvAttachmentDesc == null) {
        	tvAttachmentDesc = (TextView) super.view.findViewById(R.id.tvAttachmentDesc);
		}
        return tvAttachmentDesc;
	}
	

	public TextView getTvAttachmentProgress() {
        if (tvAttachmentProgress == null) {
        	tvAttachmentProgress = (TextView) super.view.findViewById(R.id.tvAttachmentProgress);
		}
        return tvAttachmentProgress;
	}
	
	
	/**
	 * Cast here to RelativeLayout, while the image holder casts the same id chatContentCell to
	 * FrameLayout. Each holder must therefore be used only with a row layout whose chatContentCell
	 * has the matching type, or the first call throws ClassCastException.
	 */
	public RelativeLayout getChatContentCell(){
        if (chatContentCell == null) {
        	chatContentCell = (RelativeLayout) super.view.findViewById(R.id.chatContentCell);
		}
        return chatContentCell;
	}

	/**
	 * ChatItem_rl and ChatItem_ly are separate views with their own casts, RelativeLayout here and
	 * LinearLayout below.
	 */
	public RelativeLayout getChatitemrl(){
		if (chatitem_rl == null) {
			chatitem_rl = (RelativeLayout) super.view.findViewById(R.id.ChatItem_rl);
		}
		return chatitem_rl;
	}

	public LinearLayout getChatitemly(){
		if (chatitem_ly == null) {
			chatitem_ly = (LinearLayout) super.view.findViewById(R.id.ChatItem_ly);
		}
		return chatitem_ly;
	}



	public TextView getOnlinePreview(){
		if(chat_tv_oneLinePreview ==null){
			chat_tv_oneLinePreview = (TextView) super.view.findViewById(R.id.oneline_preview);
		}

		return chat_tv_oneLinePreview;
	}
	
	
}
