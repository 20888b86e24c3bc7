/*
 * Holds one notice row and gives lazy, cached access to its notice text, date text and
 * change_chat_name_rl layout. It does not extend the chat row holder, though it looks up the same
 * tvChatNotice and tvChatDate ids in its own private view field.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class ChatItemNoticeHolder {
	private View view;

	private TextView tvChatNotice;
	private TextView tvChatDate;
	private RelativeLayout rlChangeName;

	public ChatItemNoticeHolder(View baseView) {
		view = baseView;
	}

	public TextView getTvChatNotice() {
		if (tvChatNotice == null) {
			tvChatNotice = (TextView) view.findViewById(R.id.tvChatNotice);
		}
		return tvChatNotice;
	}

	public TextView getTvChatDate() {
		if (tvChatDate == null) {
			tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
		}
		return tvChatDate;
	}

	public RelativeLayout getRlChangeName() {
		if (rlChangeName == null) {
			rlChangeName = (RelativeLayout) view.findViewById(R.id.change_chat_name_rl);
		}
		return rlChangeName;
	}

}
