/*
 * Shows each Desktop entry's name with an on/off switch whose image comes from mapSet keyed by the
 * integer value of module_id. Rows are reused through a ViewHolder kept in the view tag. Taps are
 * reported through OnSwitchClickListener, and the adapter leaves mapSet unchanged.
 */
package com.priderix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priderix.android.DBmodel.Desktop;
import com.priderix.android.R;

import java.util.List;
import java.util.Map;

public class SlidingRightSettingAdapter extends BaseAdapter {
	public final String TAG = "SlidingRightSettingAdapter";
	private LayoutInflater mInflater;
	private List<Desktop> deskTops;
	public Map<Integer, Boolean> mapSet;
	private OnSwitchClickListener onSwitchClick;

	public SlidingRightSettingAdapter(Context context, List<Desktop> deskTops,
			Map<Integer, Boolean> mapSet, OnSwitchClickListener onSwitchClick) {
		this.deskTops = deskTops;
		this.mapSet = mapSet;
		this.mInflater = LayoutInflater.from(context);
		this.onSwitchClick = onSwitchClick;
	}

	@Override
	public int getCount() {
		return deskTops.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_msg_setting_switch,
					null);

			holder = new ViewHolder();
			holder.iv_switch = (ImageView) convertView
					.findViewById(R.id.msg_setting_switch);
			holder.tv_moduleName = (TextView) convertView
					.findViewById(R.id.msg_setting_module);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_moduleName.setText(deskTops.get(position).getName());

		// mapSet must hold a key for every module_id; a missing key unboxes null and throws.
		if (mapSet.get(Integer.parseInt(deskTops.get(position).module_id)))
			holder.iv_switch.setBackgroundResource(R.drawable.switch_on);
		else
			holder.iv_switch.setBackgroundResource(R.drawable.switch_off);

		// Reassigned on every bind so a reused row reports its current position.
		holder.iv_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSwitchClick.onClick(position, deskTops.get(position));
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_moduleName;
		ImageView iv_switch;
	}

	public interface OnSwitchClickListener {
		void onClick(int position, Desktop desk);
	}

}
