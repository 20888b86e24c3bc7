package com.ralnozo.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

/**
 * Views of a row of the add-member picker, looked up once in the constructor: the indented block,
 * the department or person icon, the name and the check box.
 */
public final class ChatMemberHolder {
	public final RelativeLayout deptDiv;
	public final ImageView icon;
	public final TextView title;
	public final CheckBox chk;

	public ChatMemberHolder(final View view) {
		deptDiv = (RelativeLayout) view.findViewById(R.id.dept_div);
		icon = (ImageView) view.findViewById(R.id.iv_dept_icon);
		title = (TextView) view.findViewById(R.id.tv_dept_name);
		chk = (CheckBox) view.findViewById(R.id.chk_member);
	}
}
