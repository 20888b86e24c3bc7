package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.ralnozo.ecloud.R;

/**
 * Holder for todo (approval) rows. It has the views of a mail row plus the block that opens the
 * todo.
 */
public class ChatItemTodoHolder extends ChatItemMailHolder {
	private LinearLayout dbsp_linearlayout;

	public ChatItemTodoHolder(View baseView) {
		super(baseView);
	}

	public LinearLayout getDbspLinearlayout() {
		if (dbsp_linearlayout == null) {
			dbsp_linearlayout = (LinearLayout) view.findViewById(R.id.dbsp_linearlayout);
		}
		return dbsp_linearlayout;
	}
}
