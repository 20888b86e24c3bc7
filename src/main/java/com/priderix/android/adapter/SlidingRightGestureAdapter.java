/*
 * Lists Desktop entries, each with an on/off switch whose state is read from mapSet using
 * module_id parsed as an integer. Every getView inflates a fresh row and ignores convertView. It
 * hides the group header and module row, then shows them by type: type 10 entries also show a
 * group header with name and icon. Tapping the switch passes the position and the Desktop to
 * OnSwitchClickListener; the adapter never changes mapSet, so the caller must update it and
 * refresh.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.R;
import com.priderix.android.utility.ImageUtils;

import java.util.List;
import java.util.Map;

public class SlidingRightGestureAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Desktop> deskTops;
	/**
	 * Needs a key for each entry's module_id; a missing key yields null, which throws when unboxed
	 * in getView, and a non-numeric module_id makes parseInt throw.
	 */
	public Map<Integer, Boolean> mapSet;
	@SuppressWarnings("unused")
	private Context mContext;
	private OnSwitchClickListener onSwitchClick;

	public SlidingRightGestureAdapter(Context mContext,
			List<Desktop> deskTops, Map<Integer, Boolean> mapSet,
			OnSwitchClickListener onSwitchClick) {
		this.deskTops = deskTops;
		this.mapSet = mapSet;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.onSwitchClick = onSwitchClick;
	}

	@Override
	public int getCount() {
		return deskTops.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns no item and id 0, so a caller works from the position, which indexes deskTops
		// directly.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;

		convertView = mInflater.inflate(R.layout.item_gesture_desk_switch, null);

		holder = new ViewHolder();
		holder.rl_group = (RelativeLayout) convertView.findViewById(R.id.gesture_desk_group);
		holder.rl_module = (RelativeLayout) convertView.findViewById(R.id.gesture_desk_module);
		holder.tv_groupName = (TextView) convertView.findViewById(R.id.tv_desk_groupname);
		holder.iv_groupIcon = (ImageView) convertView.findViewById(R.id.iv_desk_groupicon);
		holder.iv_switch = (ImageView) convertView.findViewById(R.id.iv_gesture_desk_switch);
		holder.tv_moduleName = (TextView) convertView.findViewById(R.id.tv_gesture_desk_module);

		holder.rl_group.setVisibility(View.GONE);
		holder.rl_module.setVisibility(View.GONE);
		
		holder.tv_moduleName.setText(deskTops.get(position).getName());

		if (mapSet.get(Integer.parseInt(deskTops.get(position).module_id)))
			holder.iv_switch.setBackgroundResource(R.drawable.switch_on);
		else
			holder.iv_switch.setBackgroundResource(R.drawable.switch_off);
		holder.iv_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSwitchClick.onClick(position, deskTops.get(position));
			}
		});

		// 分组类型同时显示分组标题
		if (deskTops.get(position).type == 10) {
			holder.rl_group.setVisibility(View.VISIBLE);
			holder.rl_module.setVisibility(View.VISIBLE);
			
			holder.tv_groupName.setText(deskTops.get(position).getGroup_name());
			
			// A null picurl falls back to the home_selected drawable; otherwise the icon path is
			// "/"+picurl.
			if (deskTops.get(position).picurl != null) {
				String desktop_icon = "/" + deskTops.get(position).picurl;
				ImageUtils.loadPathIcon(
						"FragmentSlidingDeskTop", desktop_icon,
						holder.iv_groupIcon, -1);
			} else {
				holder.iv_groupIcon.setBackgroundResource(R.drawable.home_selected);
			}
		} else {
			holder.rl_group.setVisibility(View.GONE);
			holder.rl_module.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rl_group;
		RelativeLayout rl_module;
		TextView tv_groupName;
		ImageView iv_groupIcon;
		TextView tv_moduleName;
		ImageView iv_switch;

	}

	public interface OnSwitchClickListener {
		void onClick(int position, Desktop desk);
	}

}
