/*
 * Renders a department/employee tree for choosing contacts to add to a chat. Department rows show
 * a fold icon, indent by level and have no checkbox. Employee rows show a status icon and a
 * checkbox, unless the user is already a member. One shared checkbox listener reads the element
 * from the view's tag, updates its checked flag and reports the change to the
 * ElementClickListener.
 */
package com.ralnozo.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.ralnozo.ecloud.ECloudApp;
import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.im.activity.DeptElement;
import com.ralnozo.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 聊天所选中联系人的信息适配器
 */
public class ContactAddAdapter extends ArrayAdapter<DeptElement> {

	private LayoutInflater mInflater;// 布局加载器

	private ElementClickListener listener;// 回调接口对象

	/**
	 * User ids already in the chat, compared with each employee element's id.
	 */
	private HashSet<Integer> memberids;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文信息对象
	 * @param elements
	 *            部门和员工元素列表
	 * @param listener
	 *            回调接口对象
	 * @param memberids
	 *            已在聊天组中的成员
	 */
	public ContactAddAdapter(Context context, ArrayList<DeptElement> elements, ElementClickListener listener, HashSet<Integer> memberids) {
		super(context, 0, elements);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.memberids = memberids;
	}

	/**
	 * 设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		DeptElement element = getItem(position);
		ChatMemberHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_chat_addmember_item, null);
			holder = new ChatMemberHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChatMemberHolder) convertView.getTag();
		}
		//设置是否选中
		holder.chk.setChecked(element.isChecked());
		// The element is stored in the checkbox tag on every bind, so the shared listener acts on
		// the row currently shown even after recycling.
		holder.chk.setTag(element);
		holder.chk.setOnClickListener(checkBoxOnClick);
		//显示标题
		holder.title.setText(element.getTitle());
		// Reset to visible first, because a recycled view may have been hidden by a department row
		// or a row for an existing member.
		holder.chk.setVisibility(View.VISIBLE);
		if (element.getElementType() == 0) {// 部门
			if (element.isFold()) {
				holder.icon.setImageResource(R.drawable.expand);
			} else {
				holder.icon.setImageResource(R.drawable.normal);
			}
			holder.chk.setVisibility(View.GONE);
			//显示缩进级别
			holder.deptDiv.setPadding(element.getElementLevel() * 30, holder.deptDiv.getPaddingTop(), holder.deptDiv.getPaddingRight(), holder.deptDiv.getPaddingBottom());
			holder.title.setPadding(0, holder.title.getPaddingTop(), holder.title.getPaddingRight(), holder.title.getPaddingBottom());
			if (element.getElementLevel() == 0) {
				//设置背景颜色
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			} else {
				//设置背景颜色
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
			}
		} else {// 显示员工
			if(memberids.contains(element.getId())){//如果已在聊天组中
				holder.chk.setVisibility(View.GONE);
			}

			int resid = ImageUtil.getUserStatusRes(element.getId(), element.getSex());
			int onlineType = ECloudApp.i().getUserOnLineType(element.getId());

			// Online type 2 replaces the status icon with a leave icon: sex 0 selects the lady
			// icon and any other value the man icon.
			if(onlineType == 2){
				if(element.getSex() == 0){
					resid = R.drawable.lady_leave;
				}else {
					resid = R.drawable.man_leave;
				}
			}
			holder.icon.setImageResource(resid);

			holder.deptDiv.setPadding(element.getElementLevel() * 30, holder.deptDiv.getPaddingTop(), holder.deptDiv.getPaddingRight(), holder.deptDiv.getPaddingBottom());
			// Employee titles get 10 pixels of left padding, while department titles are reset to
			// 0.
			holder.title.setPadding(10, holder.title.getPaddingTop(), holder.title.getPaddingRight(), holder.title.getPaddingBottom());
			//设置背景颜色
			convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
		}
		return convertView;
	}

	// 联系人和群组点击事件
	private final View.OnClickListener checkBoxOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox chk = (CheckBox) v;
			DeptElement element = (DeptElement) chk.getTag();
			boolean isChecked = chk.isChecked();
			// The callback fires only when the checkbox state differs from the element's flag, so
			// the model and listener see each change once.
			if (isChecked != element.isChecked()) {
				element.setChecked(chk.isChecked());// 设置当前状态
				//回调
				listener.onClick(element, chk.isChecked());
			}
		}
	};

	/**
	 * 勾选部门或员工时触发的回调
	 */
	public static interface ElementClickListener {
		public void onClick(DeptElement element, boolean isChecked);
	}
}
