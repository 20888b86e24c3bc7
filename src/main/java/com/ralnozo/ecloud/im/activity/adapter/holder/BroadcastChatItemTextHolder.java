/*
 * Adds to the broadcast row holder a TextView for text message content, found by id content_tv on
 * the first call and cached for later calls.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class BroadcastChatItemTextHolder extends BroadcastChatItemHolder {

	private TextView contentText;

	public BroadcastChatItemTextHolder(View baseView) {
		super(baseView);
	}

	public TextView getContentText() {
		if (contentText == null) {
			contentText = (TextView) super.view.findViewById(R.id.content_tv);
		}
		return contentText;
	}
}
