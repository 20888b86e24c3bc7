/*
 * Extends the chat row holder with eight more views: chat time, sender name, send time, subject,
 * content and title texts, plus the get_detail_rel and notice_detail_lyout layouts. Lookups are
 * lazy and cached, as in the base holder.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class ChatItemMailHolder extends ChatItemHolder {
	/**
	 * These fields are public, so code that reads them directly instead of through the getters
	 * sees null until the matching getter has run once.
	 */
	public TextView tvChatTime;
	public TextView tvSendName;
	public TextView tvSendTime;
	public TextView tvSubject;
	public TextView tvContent;
	public TextView TVtitle;
	public RelativeLayout get_detail_rel;
	public LinearLayout notice_detail_lyout;

	public ChatItemMailHolder(View baseView) {
		super(baseView);
	}

	public TextView getTvChatTime() {
		if (tvChatTime == null) {
			tvChatTime = (TextView) view.findViewById(R.id.tvChatTime);
		}
		return tvChatTime;
	}

	public TextView getTvSendName() {
		if (tvSendName == null) {
			tvSendName = (TextView) view.findViewById(R.id.tvSendName);
		}
		return tvSendName;
	}

	public TextView getTvSendTime() {
		if (tvSendTime == null) {
			tvSendTime = (TextView) view.findViewById(R.id.tvSendTime);
		}
		return tvSendTime;
	}

	public TextView getTvSubject() {
		if (tvSubject == null) {
			tvSubject = (TextView) view.findViewById(R.id.tvSubject);
		}
		return tvSubject;
	}

	public TextView getTvContent() {
		if (tvContent == null) {
			tvContent = (TextView) view.findViewById(R.id.tvContent);
		}
		return tvContent;
	}

	public TextView getTvTitle() {
		if (TVtitle == null) {
			TVtitle = (TextView) view.findViewById(R.id.TVtitle);
		}
		return TVtitle;
	}

	public RelativeLayout getDetailRel() {
		if (get_detail_rel == null) {
			get_detail_rel = (RelativeLayout) view.findViewById(R.id.get_detail_rel);
		}
		return get_detail_rel;
	}

	public LinearLayout getNoticeDetailLyout() {
		if (notice_detail_lyout == null) {
			notice_detail_lyout = (LinearLayout) view.findViewById(R.id.notice_detail_lyout);
		}
		return notice_detail_lyout;
	}

}
