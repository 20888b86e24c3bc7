/*
 * Holds one row view of a broadcast chat list and hands out its shared child views: date, receiver
 * text and layout, sending progress bar, send-failure icon and reply count. Each getter finds its
 * view by id on the first call and caches it. Subclasses reach the same row through the protected
 * view field to add the views of their own message kind.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

/**
 * 聊天列表基类
 */
public class BroadcastChatItemHolder {
	
	protected View view;
	
	private TextView chatdateText;
	private TextView reciverText;
	private RelativeLayout reciverLayout;
	private ProgressBar pbSending;
	private ImageView ivMsgSendFail;
	private TextView newReplyCount;
	
	public BroadcastChatItemHolder(View baseView) {
		this.view = baseView;
	}
	
	/**
	 * If the id is not in the row, findViewById returns null, the field stays null, and the lookup
	 * runs again on the next call.
	 */
	public TextView getReciverText() {
		if (reciverText == null) {
			reciverText = (TextView) view.findViewById(R.id.reciver_tv);
		}
		return reciverText;
	}
	
	public TextView getChatdateText() {
		if (chatdateText == null) {
			chatdateText = (TextView) view.findViewById(R.id.tvchatdate);
		}
		return chatdateText;
	}

	public RelativeLayout getReciverLayout() {
		if (reciverLayout == null) {
			reciverLayout = (RelativeLayout) view.findViewById(R.id.reciver_div);
		}
		return reciverLayout;
	}

	public ProgressBar getPbSending() {
		if (pbSending == null) {
			pbSending = (ProgressBar) view.findViewById(R.id.pb_sending);
		}
		return pbSending;
	}
	
	public ImageView getIvMsgSendFail() {
		if (ivMsgSendFail == null) {
			ivMsgSendFail = (ImageView) view.findViewById(R.id.ivMsgSendFail);
		}
		return ivMsgSendFail;
	}

	public TextView getNewReplyCount() {
		if (newReplyCount == null) {
			newReplyCount = (TextView) view.findViewById(R.id.tvreplycount);
		}
		return newReplyCount;
	}

}
