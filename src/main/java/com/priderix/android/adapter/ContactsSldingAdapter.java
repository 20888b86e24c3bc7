/*
 * Shows each Dept's descript in its own contact__slding_item row and gives the row at
 * GlobalPamas.click_position a gainsboro background to mark the current department.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.Dept;
import com.priderix.android.R;
import com.priderix.android.app.GlobalPamas;

import java.util.List;

/**
 * 滑动菜单Adapter
 */
public class ContactsSldingAdapter extends BaseAdapter {
	private List<Dept> allDepts; 
	private Context mContext;
	LayoutInflater inflater;
	//构造函数
	public ContactsSldingAdapter(List<Dept> allDepts,Context mContext) {
		this.allDepts = allDepts;
		this.mContext = mContext;
	}
	@Override
	public int getCount() {
		return allDepts.size();
	}
	@Override
	public Object getItem(int position) {
		return allDepts.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call with no convertView reuse, so each row starts with
		// the default background and the highlight below needs no reset branch.
		View view = LayoutInflater.from(mContext).inflate(R.layout.contact__slding_item, null);
		LinearLayout ll_status = (LinearLayout) view.findViewById(R.id.ll_status);
		TextView linkman_slding_bumen_textview = (TextView) view.findViewById(R.id.linkman_slding_bumen_textview);
		linkman_slding_bumen_textview.setText(allDepts.get(position).descript);
		//给第一个item设置父容器权重
		if(position==0){
			// Width 0 with weight 5 makes the first row's text share its parent's width by weight
			// instead of wrapping its content.
			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 5);
			//将权重赋值给TextView
			linkman_slding_bumen_textview.setLayoutParams(params);
			// Changes the params object already attached to the text view, so the margin takes
			// effect when the row is laid out.
			params.leftMargin=5;
		}
		//判断点击跳转当前位置时改变背景颜色
		if(GlobalPamas.click_position == position){
			ll_status.setBackgroundResource(R.color.gainsboro);
		}
		return view;
	}
	
}
