package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

/**
 * Caches the views of one department row of the organization tree: the fold icon and the name.
 */
public class GroupHolder {
	private View view;
	private ImageView ivDeptIcon;
	private TextView tvDeptName;

	public GroupHolder(View view) {
		this.view = view;
	}

	public ImageView getIvDeptIcon() {
		if (ivDeptIcon == null) {
			ivDeptIcon = (ImageView) view.findViewById(R.id.iv_dept_icon);
		}
		return ivDeptIcon;
	}

	public TextView getTvDeptName() {
		if (tvDeptName == null) {
			tvDeptName = (TextView) view.findViewById(R.id.tv_dept_name);
		}
		return tvDeptName;
	}
}
