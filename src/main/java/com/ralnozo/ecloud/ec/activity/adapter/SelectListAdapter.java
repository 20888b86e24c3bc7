/*
 * Single-choice list rows backed by SelectItemHolder: each row shows the holder's name and a check
 * mark that is visible only when the item is selected. The selection state lives in the items
 * themselves, so the caller flips it with setSelected and then calls notifyDataSetChanged.
 */
package com.ralnozo.ecloud.ec.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnozo.ecloud.R;
import com.ralnozo.ecloud.ec.activity.adapter.holder.SelectItemHolder;

import java.util.List;

/**
 * 单选列表：每行显示名称，选中的一行显示勾。适配器直接使用调用者的 list，
 * 调用者改动 list 后 notifyDataSetChanged 即可。
 */
public class SelectListAdapter extends ArrayAdapter<SelectItemHolder> {

	public SelectListAdapter(Context context, List<SelectItemHolder> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; only new rows are inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_list_item, parent, false);
		}
		SelectItemHolder item = getItem(position);
		((TextView) convertView.findViewById(R.id.select_item_name)).setText(item.getName());
		// INVISIBLE keeps the check mark's space, so names do not shift when the selection
		// changes.
		convertView.findViewById(R.id.select_item_check).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
