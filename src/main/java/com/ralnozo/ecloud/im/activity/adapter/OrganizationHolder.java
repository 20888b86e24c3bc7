/*
 * Looks up the views of a department row once by id, in the constructor, into final fields so
 * callers can bind a row without repeated findViewById calls.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public final class OrganizationHolder {
	public final RelativeLayout deptDiv;
	public final ImageView icon;
	public final TextView title;
	public final ImageView contectButton;
	public final TextView deptInfo;
	
	public OrganizationHolder(final View view) {
		deptDiv = (RelativeLayout) view.findViewById(R.id.dept_div);
		icon = (ImageView) view.findViewById(R.id.iv_dept_icon);
		title = (TextView) view.findViewById(R.id.tv_dept_name);
		contectButton = (ImageView) view.findViewById(R.id.iv_contect_button);
		deptInfo = (TextView) view.findViewById(R.id.dept_info);
	}
	

}
