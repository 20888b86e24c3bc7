/*
 * Caches the child views of one group-member row. The constructor keeps the row view. Each getter
 * finds its widget by resource id on the first call, stores it in a field and returns the stored
 * widget on later calls, so binding a reused row searches the view tree only once per widget.
 */
package com.ralnozo.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.ecloud.R;

public class GroupUserHolder {
	private ImageView ivUserIcon;
	private ImageView ivUserIconBg;
	private TextView tvUserName;
	private TextView tvUserSign;
	private TextView tvUserDept;
	private ImageView ivMobileIcon;
	private View view;
	private RelativeLayout paddingLayout;
	/**
	 * The row view must already be inflated from a layout that contains all seven ids used below,
	 * because the getters search only inside this view.
	 */
	public GroupUserHolder(View view) {
		this.view = view;
	}
	/**
	 * 拿到用户头像
	 * @return
	 */
	public ImageView getUserIcon(){
		// A null field means the lookup has not run yet; if the layout lacks the id, findViewById
		// keeps returning null and the search repeats on every call.
		if(ivUserIcon == null) {
			ivUserIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
		}
		return ivUserIcon;
	}
	/**
	 * 拿到用户头像背景
	 * @return
	 */
	public ImageView getUserIconBg(){
		if(ivUserIconBg == null) {
			ivUserIconBg = (ImageView) view.findViewById(R.id.iv_user_icon_bg);
		}
		return ivUserIconBg;
	}
	/**
	 * 拿到用户姓名
	 * @return
	 */
	public TextView getUserName(){
		if(tvUserName == null) {
			tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
		}
		return tvUserName;
	}
	/**
	 * 拿到用户签名
	 * @return
	 */
	public TextView getUserSign(){
		if(tvUserSign == null) {
			tvUserSign = (TextView) view.findViewById(R.id.tv_user_sign);
		}
		return tvUserSign;
	}
	/**
	 * 拿到用户部门信息
	 * @return
	 */
	public TextView getUserDept(){
		if(tvUserDept == null) {
			tvUserDept = (TextView) view.findViewById(R.id.tv_dept_name);
		}
		return tvUserDept;
	}
	/**
	 * 拿到用户是否是移动端登陆的显示图标
	 * @return
	 */
	public ImageView getMobileIcon(){
		if(ivMobileIcon == null) {
			ivMobileIcon = (ImageView) view.findViewById(R.id.iv_leave_ico);
		}
		return ivMobileIcon;
	}

	public RelativeLayout getPaddingLayout(){
		if(paddingLayout == null) {
			paddingLayout = (RelativeLayout) view.findViewById(R.id.padding_div);
		}
		return paddingLayout;
	}
}
